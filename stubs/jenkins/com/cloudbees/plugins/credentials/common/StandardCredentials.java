// Stand-in for the credentials plug-in.
package com.cloudbees.plugins.credentials.common;

import com.cloudbees.plugins.credentials.Credentials;

public interface StandardCredentials extends Credentials {

    String getId();
}
