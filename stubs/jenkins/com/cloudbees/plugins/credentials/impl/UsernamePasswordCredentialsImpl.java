// Stand-in for the credentials plug-in.
package com.cloudbees.plugins.credentials.impl;

import com.cloudbees.plugins.credentials.common.StandardUsernamePasswordCredentials;

import hudson.util.Secret;

public class UsernamePasswordCredentialsImpl implements StandardUsernamePasswordCredentials {

    private final String id;
    private final Secret password;

    /**
     * The username is ignored here; the plug-in's class keeps it for getUsername.
     */
    public UsernamePasswordCredentialsImpl(String id, String username, String password) {
        this.id = id;
        this.password = Secret.fromString(password);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Secret getPassword() {
        return password;
    }
}
