package se.synenia.media.reader.device;

import java.util.UUID;

/** The id of this installation, sent with every API call. */
public interface DeviceUuidFactory {
    /**
     * Per the type's contract, each call gives the id of this installation.
     */
    UUID getDeviceUuid();
}
