/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.oblera.pulse.tracker

class CommonTransformsKotlinStub {
}
