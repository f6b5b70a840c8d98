// Stand-in for the credentials plug-in's UsernamePasswordCredentialsImpl, which a host adds to its store.
package com.cloudbees.plugins.credentials.impl;

import com.cloudbees.plugins.credentials.common.StandardUsernamePasswordCredentials;

import hudson.util.Secret;

public class UsernamePasswordCredentialsImpl implements StandardUsernamePasswordCredentials {

    private final String id;
    private final String username;
    private final Secret password;

    public UsernamePasswordCredentialsImpl(String id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = Secret.fromString(password);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public Secret getPassword() {
        return password;
    }
}
