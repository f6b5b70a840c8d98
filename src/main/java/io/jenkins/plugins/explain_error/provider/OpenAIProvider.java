package io.jenkins.plugins.explain_error.provider;

import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.openai.OpenAiChatModel;

import hudson.Extension;
import hudson.model.Descriptor;
import hudson.util.Secret;

import org.kohsuke.stapler.DataBoundConstructor;

/** OpenAI, or any service that serves the OpenAI chat completions API at its URL. */
public class OpenAIProvider extends BaseAIProvider {

    /**
     * Used whenever url is null or blank.
     */
    static final String DEFAULT_URL = "https://api.openai.com/v1";

    private final String url;
    private final String model;
    private final Secret apiKey;

    /** @param url the API base; blank for OpenAI's own */
    @DataBoundConstructor
    public OpenAIProvider(String url, String model, Secret apiKey) {
        // Stored as entered, so a blank URL stays blank in the configuration and is replaced only
        // when the model is built.
        this.url = url;
        this.model = model;
        this.apiKey = apiKey;
    }

    public String getUrl() {
        return url;
    }

    public String getModel() {
        return model;
    }

    public Secret getApiKey() {
        return apiKey;
    }

    @Override
    protected ChatModel createChatModel() {
        return OpenAiChatModel.builder()
                .baseUrl(url == null || url.isBlank() ? DEFAULT_URL : url)
                .apiKey(Secret.toString(apiKey))
                .modelName(model)
                .build();
    }

    /**
     * The extension makes this provider selectable, listed under getDisplayName.
     */
    @Extension
    public static class DescriptorImpl extends Descriptor<BaseAIProvider> {

        @Override
        public String getDisplayName() {
            return "OpenAI-compatible";
        }
    }
}
