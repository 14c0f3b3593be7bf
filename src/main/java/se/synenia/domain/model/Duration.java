package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A server answer part whose fields no present code reads. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Duration implements Serializable {
}
