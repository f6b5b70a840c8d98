// Stand-in for the credentials plug-in's StandardUsernamePasswordCredentials.
package com.cloudbees.plugins.credentials.common;

import hudson.util.Secret;

public interface StandardUsernamePasswordCredentials extends StandardCredentials {

    String getUsername();

    Secret getPassword();
}
