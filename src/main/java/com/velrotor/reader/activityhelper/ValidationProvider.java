/*
 * Contract for validating the stored user; ValidateUser calls it inside a background task.
 */
package com.velrotor.reader.activityhelper;

public interface ValidationProvider {
    public ValidationResponse validateUser();
}
