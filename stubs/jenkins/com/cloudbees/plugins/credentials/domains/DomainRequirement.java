// Stand-in for the credentials plug-in's DomainRequirement: narrows where a credential may be used.
package com.cloudbees.plugins.credentials.domains;

public class DomainRequirement {}
