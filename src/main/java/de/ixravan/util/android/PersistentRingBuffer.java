package de.ixravan.util.android;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Persistent Ring Buffer based on a linked list.
 * Stores incoming objects until the count matches the initially supplied threshold.
 * Removes old items automatically.
 * Uses the Java Serializable interface to store the objects.
 */
public class PersistentRingBuffer {
	private static final String TAG = "PersistentRingBuffer";
	private static final boolean DEBUG = false;

	private File bufferFile;
	/**
	 * Linked List representing the Ring Buffer
	 */
	public List<Object> buffer;
	private int size; // threshold
	private Comparator comparator;


	/**
	 * @param size Defines the threshold of elements in the buffer. If this number is
	 *             exceeded, the oldest elements will removed like the beginning of a stack.
	 * @param dir  The directory in which the ring buffer should be stored.
	 */
	public PersistentRingBuffer(int size, File dir) throws IOException {
		this(size, dir, null);
	}

	/**
	 * @param size       Defines the threshold of elements in the buffer. If this
	 *                   number is exceeded, the oldest elements will removed like the
	 *                   beginning of a stack.
	 * @param dir        The directory in which the ring buffer should be stored.
	 * @param comparator A comparator that defines equality for the stored objects. If this isn't set, unique push
	 *                   on the last object isn't honored.
	 */
	public PersistentRingBuffer(int size, File dir, Comparator comparator) throws IOException {
		this.size = size;
		this.buffer = new LinkedList<>();
		this.comparator = comparator;

		// create base dir if necessary
		dir.mkdirs();

		// The file name is fixed, so two buffers created on the same directory read and write the
		// same file.
		bufferFile = new File(dir.getAbsolutePath() + File.separator + ".buffer.ser");
		// A new file gets an empty stream header written to it, so the readBuffer call below finds
		// a valid stream and stops at once on EOF.
		if (!bufferFile.exists()) {
			this.bufferFile.createNewFile();
			this.writeBuffer();
		}

		// Restores whatever an earlier instance stored in this directory.
		this.readBuffer();
	}

	/**
	 * @return The current size of the ring buffer.
	 */
	public int size() {
		return this.buffer.size();
	}

	/**
	 * Removes the first element of the buffer. SHOULD NEVER BE CALLED ALONE!
	 * Omits object equality check.
	 *
	 * @return The object that was removed from the buffer or null if fifo is empty.
	 */
	private Object dropFirst() {
		return this.dropFirst(null);
	}

	/**
	 * Removes the first element of the buffer. SHOULD NEVER BE CALLED ALONE!
	 *
	 * @param compare Verifies that the given parameter is the same as the first element. If this is
	 *                null, the equality check is omitted.
	 * @return The object that was removed from the buffer or null if fifo is empty, or if equality failed.
	 */
	private Object dropFirst(Object compare) {
		Object s = null;
		synchronized (buffer) {
			if (buffer.size() > 0) {
				// A non-null compare needs a comparator to have been supplied, since it is called
				// here without a null check.
				if (compare == null || comparator.compare(buffer.get(0), compare) == 0) {
					s = buffer.remove(0);
				}
			}
		}
		return s;
	}

	/**
	 * Removes the last element of the buffer. SHOULD NEVER BE CALLED ALONE!
	 *
	 * @return The object that was removed from the buffer.
	 */
	private Object dropLast() {
		synchronized (buffer) {
			// Only reached from push after isLast returned true, so the buffer has at least one
			// element here.
			Object s = buffer.remove(buffer.size() - 1);
			return s;
		}
	}

	/**
	 * Appends a given object to the buffer. SHOULD NEVER BE CALLED ALONE!
	 *
	 * @param content An object that will be appended to the buffer.
	 */
	private void appendTail(Object content) {
		synchronized (buffer) {
			buffer.add(content);
		}
	}

	/**
	 * Verifies if a given object is equal to the last element in the buffer.
	 * Equality is determined by the comparator; without one this is always false.
	 *
	 * @param compare The object to compare with the last element in the buffer.
	 * @return True if buffer.last == compare, false otherwise.
	 */
	private boolean isLast(Object compare) {
		if (comparator != null) {
			synchronized (buffer) {
				return buffer.size() > 0 && comparator.compare(buffer.get(buffer.size() - 1), compare) == 0;
			}
		}
		return false;
	}

	/**
	 * Appends an object to the buffer - this is the only and recommended way to add objects!
	 * Removes elements from the front to keep the size limit.
	 *
	 * @param s An object that will be appended to the buffer.
	 * @return Always true.
	 */
	public synchronized boolean push(Object s) {
		// Null is rejected because readBuffer treats a read null as the end of the stored data.
		if (s == null) {
			throw new NullPointerException("parameter may not be null");
		}
		synchronized (buffer) {
			// An element equal to the current last one replaces it rather than being added again.
			// Without a comparator this never happens.
			if (this.isLast(s)) {
				this.dropLast();
			}
			// Trimming happens before the append, so after a push the buffer can hold size + 1
			// elements. With size 3, four pushes give 4 elements; the fifth push drops one to 3,
			// then appends back to 4.
			while (buffer.size() > size) {
				this.dropFirst();
			}
			this.appendTail(s);
			// Every push rewrites the whole file.
			this.writeBuffer();
			return true;
		}
	}

	/**
	 * Removes and returns the oldest object in the buffer.
	 * Method call omits equality check. Use pop(Object) if
	 * you want to check for equality.
	 *
	 * @throws NoSuchElementException If the buffer is empty
	 */
	public synchronized Object pop() {
		return this.pop(null);
	}

	/**
	 * Removes and returns the oldest object in the buffer.
	 *
	 * @param compare Verifies that the given parameter is the same as the first element. If
	 *                this is null, the equality check is omitted.
	 * @return The object that was removed from the buffer or null if equality failed.
	 * @throws NoSuchElementException If the buffer is empty
	 */
	public synchronized Object pop(Object compare) {
		synchronized (buffer) {
			if (buffer.size() > 0) {
				Object tmp = this.dropFirst(compare);
				// The file is rewritten only when an element was removed. A failed comparison
				// leaves the list and file unchanged and returns null.
				if (tmp != null) {
					this.writeBuffer();
				}
				return tmp;
			}
		}
		throw new NoSuchElementException();
	}

	/**
	 * Returns the oldest object in the buffer without removing it.
	 *
	 * @throws NoSuchElementException If the buffer is empty
	 */
	public synchronized Object peek() {
		// Reads memory only and never touches the file.
		if (buffer.size() <= 0) {
			throw new NoSuchElementException();
		}
		return this.buffer.get(0);
	}

	/**
	 * Writes the current buffer contents to the file that is referenced by bufferFile.
	 */
	protected void writeBuffer() {
		try {
			synchronized (buffer) {
				// Each element is written as its own object, not the list, so readBuffer reads
				// objects back one by one until EOF. Elements must be Serializable; otherwise the
				// IOException is only printed and the file may hold part of the buffer.
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(bufferFile));
				for (Object s : buffer) {
					oos.writeObject(s);
				}
				oos.flush();
				oos.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Reads the stored buffer into memory.
	 */
	protected void readBuffer() {
		if (bufferFile.exists()) {
			synchronized (buffer) {
				// If reading fails partway, the elements read so far stay in the buffer.
				this.buffer.clear();
				ObjectInputStream inputStream = null;
				try {
					inputStream = new ObjectInputStream(new FileInputStream(bufferFile));
					Object object;
					// Since push never stores null, the loop normally ends through EOFException.
					while ((object = inputStream.readObject()) != null) {
						this.buffer.add(object);
					}
				} catch (EOFException eof) {
					// EOF, all fine :)
				} catch (Exception e) {
					// Read failed
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			}
		}
	}
}
