package com.velrotor.reader.model.network;

import com.velrotor.reader.model.content.Word;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the boxes of the words a search found, by page number, once {@link DownloadWordBoxes}
 * has them (on its worker thread).
 */
public interface WordBoxesNotifier {

    /**
     * Called off the main thread. A hit page whose download failed maps to an empty list.
     */
    void setWords(HashMap<Integer, List<Word>> words);
}
