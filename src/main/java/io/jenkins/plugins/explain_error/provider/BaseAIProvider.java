package io.jenkins.plugins.explain_error.provider;

import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.service.AiServices;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import hudson.model.AbstractDescribableImpl;
import hudson.model.Item;

import io.jenkins.plugins.explain_error.autofix.FixAssistant;

/** An AI service that is asked for fixes, configured once for the whole Jenkins. */
public abstract class BaseAIProvider extends AbstractDescribableImpl<BaseAIProvider> {

    /** The chat model through which this provider's service answers. */
    protected abstract ChatModel createChatModel();

    /**
     * @param context the job whose build failed
     * @param customContext more instructions for the AI, or null
     */
    public FixAssistant createFixAssistant(Item context, @CheckForNull String customContext) {
        // Built once per assistant. A null or blank custom context adds nothing, not even a
        // newline.
        String systemMessage = FixAssistant.SYSTEM_MESSAGE
                + "\nThe build belongs to the Jenkins job " + context.getFullName() + "."
                + (customContext == null || customContext.isBlank() ? "" : "\n" + customContext);
        // The same message is returned for every memory id. Each call builds a fresh chat model.
        return AiServices.builder(FixAssistant.class)
                .chatModel(createChatModel())
                .systemMessageProvider(memoryId -> systemMessage)
                .build();
    }
}
