/*
 * Holds the single AI provider for the whole Jenkins: the constructor loads the saved value, and
 * each set saves it again.
 */
package io.jenkins.plugins.explain_error;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import hudson.Extension;
import hudson.ExtensionList;

import io.jenkins.plugins.explain_error.provider.BaseAIProvider;

import jenkins.model.GlobalConfiguration;

import org.kohsuke.stapler.DataBoundSetter;

/** The AI provider, configured once for the whole Jenkins. */
@Extension
public class GlobalConfigurationImpl extends GlobalConfiguration {

    @CheckForNull
    private BaseAIProvider aiProvider;

    public GlobalConfigurationImpl() {
        // Reads any saved provider when the extension is created.
        load();
    }

    public static GlobalConfigurationImpl get() {
        // Finds the one registered instance.
        return ExtensionList.lookupSingleton(GlobalConfigurationImpl.class);
    }

    @CheckForNull
    public BaseAIProvider getAiProvider() {
        return aiProvider;
    }

    @DataBoundSetter
    public void setAiProvider(@CheckForNull BaseAIProvider aiProvider) {
        this.aiProvider = aiProvider;
        // Saves on every call, including one that clears the provider with null.
        save();
    }
}
