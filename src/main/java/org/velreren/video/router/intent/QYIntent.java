package org.velreren.video.router.intent;

/**
 * A request to open the page a router address names.
 */
public class QYIntent {
    private final String url;

    public QYIntent(String url) {
        // Stored as given; a null or empty url makes ActivityRouter.start return false.
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
