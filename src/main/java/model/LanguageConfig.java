package model;

/**
 * The agent settings of one language: its code, the agent's client token and the ids of the
 * agent's compliment and profanity intents.
 */
public class LanguageConfig {
    private String languageCode;
    private String clientToken;
    private String complimentKey;
    private String profanities;

    public LanguageConfig(String languageCode, String clientToken, String complimentKey, String profanities) {
        this.languageCode = languageCode;
        this.clientToken = clientToken;
        this.complimentKey = complimentKey;
        this.profanities = profanities;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getComplimentKey() {
        return complimentKey;
    }

    public String getProfanities() {
        return profanities;
    }
}
