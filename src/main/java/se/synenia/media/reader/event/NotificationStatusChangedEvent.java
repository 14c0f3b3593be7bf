/*
 * Event carrying two notification flags, active and silent, as public mutable fields.
 */
package se.synenia.media.reader.event;

public class NotificationStatusChangedEvent {

    public boolean isActivated;
    public boolean isSilent;

    public NotificationStatusChangedEvent(boolean isActivated, boolean isSilent) {
        this.isActivated = isActivated;
        this.isSilent = isSilent;
    }
}
