package de.ixravan.util.android;

import java.io.Serializable;

/**
 * An object stored in a {@link PersistentRingBuffer}, together with the time it was created.
 * Serializable, since the ring buffer writes its contents with an ObjectOutputStream
 * (the wrapped object has to be serializable too).
 */
public class BufferObject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored buffers readable after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Writing fails with NotSerializableException if the wrapped object is not serializable.
	 */
	private final Object object;
	private final long createTime;

	public BufferObject(Object object, long createTime) {
		this.object = object;
		this.createTime = createTime;
	}

	/**
	 * @return The wrapped object.
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * @return When this was created, in milliseconds since the epoch.
	 */
	public long getCreateTime() {
		return createTime;
	}
}
