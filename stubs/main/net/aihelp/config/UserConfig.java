package net.aihelp.config;

/** Stand-in for AIHelp's user settings: the fields the game and the SDK set. */
public class UserConfig {
    public final String userId, userName, userTags, customData, serverId;

    private UserConfig(Builder b) {
        userId = b.userId;
        userName = b.userName;
        userTags = b.userTags;
        customData = b.customData;
        serverId = b.serverId;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " userName=" + userName + " serverId=" + serverId + " userTags=" + userTags
                + " customData=" + customData;
    }

    public static class Builder {
        private String userId, userName, userTags, customData, serverId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
