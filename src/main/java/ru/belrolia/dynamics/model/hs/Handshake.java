/*
 * Handshake response model: environment and gdpr are public field groups, while sources is
 * reachable only through getSources and holds five endpoint Sources.
 */
package ru.belrolia.dynamics.model.hs;

import java.io.Serializable;

public class Handshake implements Serializable {

    public Environment environment;
    public Gdpr gdpr;
    private Sources sources;

    public Sources getSources() {
        return sources;
    }

    /**
     * Every nested class implements Serializable because serializing a Handshake writes its whole
     * object graph, and any non-serializable member would make that fail.
     */
    public static class Environment implements Serializable {
        public String onesignal;
    }

    public static class Gdpr implements Serializable {
        public String version;
        public String privacy;
        public String cookie;
        public String feedback_web;
    }

    public static class Sources implements Serializable {
        private Source feeds;
        private Source synchronizeFeeds;
        private Source createFeed;
        private Source deleteFeed;
        private Source upsertSubscription;

        /**
         * Each getter returns null while its field was never filled.
         */
        public Source getFeeds() {
            return feeds;
        }

        public Source getSynchronizeFeeds() {
            return synchronizeFeeds;
        }

        public Source getCreateFeed() {
            return createFeed;
        }

        public Source getDeleteFeed() {
            return deleteFeed;
        }

        public Source getUpsertSubscription() {
            return upsertSubscription;
        }
    }
}
