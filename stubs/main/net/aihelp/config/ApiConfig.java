package net.aihelp.config;

/** Stand-in for AIHelp's show settings: an entrance and a welcome message. */
public class ApiConfig {
    public final String entranceId, welcomeMessage;

    private ApiConfig(Builder b) {
        entranceId = b.entranceId;
        welcomeMessage = b.welcomeMessage;
    }

    public static class Builder {
        private String entranceId, welcomeMessage;

        public Builder setEntranceId(String entranceId) {
            this.entranceId = entranceId;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
