// Stand-in for the credentials plug-in.
package com.cloudbees.plugins.credentials;

import com.cloudbees.plugins.credentials.common.StandardCredentials;
import com.cloudbees.plugins.credentials.domains.DomainRequirement;

import hudson.model.Run;

import java.util.List;

public final class CredentialsProvider {

    private CredentialsProvider() {}

    /** The credential of that id and type available to the build, or null. */
    public static <C extends StandardCredentials> C findCredentialById(
            String id, Class<C> type, Run<?, ?> run, List<DomainRequirement> domainRequirements) {
        // Searches system credentials only, ignoring run and domains.
        for (Credentials c : SystemCredentialsProvider.getInstance().getCredentials()) {
            if (type.isInstance(c) && type.cast(c).getId().equals(id)) {
                return type.cast(c);
            }
        }
        return null;
    }
}
