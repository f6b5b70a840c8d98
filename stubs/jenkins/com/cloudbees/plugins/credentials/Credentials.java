// Stand-in for the credentials plug-in.
package com.cloudbees.plugins.credentials;

public interface Credentials {}
