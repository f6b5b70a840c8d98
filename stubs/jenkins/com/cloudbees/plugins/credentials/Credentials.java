// Stand-in for the credentials plug-in's com.cloudbees.plugins.credentials.Credentials.
package com.cloudbees.plugins.credentials;

public interface Credentials {}
