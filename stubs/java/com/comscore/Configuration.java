/*
 * Stand-in for the comScore Analytics SDK (com.comscore), which cannot be had: no package registry serves
 * it. Only what comscore/ComScoreAnalyticsTracker calls. Nothing is sent anywhere: the stand-in keeps the
 * configuration and the foreground state so the tracker can be followed.
 */
package com.comscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SDK's configuration: clients, application name and version, persistent labels. */
public class Configuration {
    private final List<ClientConfiguration> clients = new ArrayList<>();
    private final Map<String, String> persistentLabels = new HashMap<>();
    private String applicationName;
    private String applicationVersion;
    private boolean keepAliveMeasurementEnabled;
    private boolean implementationValidationMode;
    private boolean enabled = true;

    public synchronized void addClient(ClientConfiguration client) {
        clients.add(client);
    }

    public synchronized List<ClientConfiguration> getClients() {
        return new ArrayList<>(clients);
    }

    public synchronized void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public synchronized String getApplicationName() {
        return applicationName;
    }

    public synchronized void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public synchronized String getApplicationVersion() {
        return applicationVersion;
    }

    public synchronized void addPersistentLabels(Map<String, String> labels) {
        persistentLabels.putAll(labels);
    }

    public synchronized Map<String, String> getPersistentLabels() {
        return new HashMap<>(persistentLabels);
    }

    public synchronized void setKeepAliveMeasurementEnabled(boolean enabled) {
        this.keepAliveMeasurementEnabled = enabled;
    }

    public synchronized boolean isKeepAliveMeasurementEnabled() {
        return keepAliveMeasurementEnabled;
    }

    public synchronized void enableImplementationValidationMode() {
        implementationValidationMode = true;
    }

    public synchronized boolean isImplementationValidationModeEnabled() {
        return implementationValidationMode;
    }

    /** Stops all collection of usage data. */
    public synchronized void disable() {
        enabled = false;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }
}
