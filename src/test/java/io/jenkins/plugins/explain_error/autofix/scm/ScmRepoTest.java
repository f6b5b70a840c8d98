/*
 * Checks that ScmRepo.parse maps clone URLs to a host type, API base, owner and name, and that an
 * unrecognised host is refused with a hint to scmTypeOverride, which parseWithOverride then
 * honours.
 */
package io.jenkins.plugins.explain_error.autofix.scm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ScmRepoTest {

    @ParameterizedTest
    @CsvSource({
        "https://github.com/acme/app.git, GITHUB, https://api.github.com, acme, app",
        "git@github.com:acme/app.git, GITHUB, https://api.github.com, acme, app",
        "https://gitlab.com/group/sub/app/, GITLAB, https://gitlab.com/api/v4, group/sub, app",
        "https://bitbucket.org/team/app.git, BITBUCKET, https://api.bitbucket.org/2.0, team, app",
        "http://github.corp.example:8080/acme/app, GITHUB, http://github.corp.example:8080/api/v3, acme, app",
        "ssh://git@gitlab.corp.example:2222/a/b/app.git, GITLAB, https://gitlab.corp.example/api/v4, a/b, app",
        "ssh://git@bitbucket.corp.example:7999/proj/app.git, BITBUCKET_SERVER, https://bitbucket.corp.example/rest/api/1.0, proj, app",
        "https://git.corp.example/scm/PROJ/app.git, BITBUCKET_SERVER, https://git.corp.example/rest/api/1.0, PROJ, app",
    })
    void detectsTypeBaseOwnerAndName(String url, ScmType type, String base, String owner, String name) {
        assertEquals(new ScmRepo(type, base, owner, name, "t"), ScmRepo.parse(url, "t"));
    }

    @Test
    void unknownHostAsksForAnOverride() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ScmRepo.parse("https://git.corp.example/acme/app.git", "t"));
        assertTrue(e.getMessage().contains("scmTypeOverride"));
        // With the override, the given base is kept as is, even though its host differs from the
        // URL's.
        assertEquals(new ScmRepo(ScmType.GITLAB, "http://h/api/v4", "acme", "app", "t"),
                ScmRepo.parseWithOverride("https://git.corp.example/acme/app.git", "t", ScmType.GITLAB,
                        "http://h/api/v4"));
    }
}
