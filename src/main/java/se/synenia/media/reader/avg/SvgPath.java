/*
 * Parses a space-separated SVG path string into a list of deferred drawing operations that replay
 * onto an Android Path. The constructor walks the tokens once, tracking the current command letter
 * so bare coordinate tokens repeat it, inserting implicit moves, and growing a bounding box from
 * parsed points. apply then runs the recorded operations in order and ignores its frame arguments,
 * which is why getFrameCount is fixed at one.
 */
package se.synenia.media.reader.avg;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SvgPath extends PathPart {
    /**
     * Thrown by the constructor for any command letter other than M, m, L, l, C, c, Z or z; letter
     * holds that character.
     */
    public static class NotSupportedLetterException extends Exception {
        public final char letter;
        public NotSupportedLetterException(char letter) {
            super();
            this.letter = letter;
        }
    }

    public interface Op {
        void run(android.graphics.Path path);
    }

    /**
     * Filled once by the constructor and replayed by apply; each Op captures its own final Point
     * values.
     */
    private List<Op> operations;
    private RectF boundingRect;
    /**
     * False until the first point arrives, so that point seeds the box instead of being compared
     * with the all-zero RectF.
     */
    private boolean boundingRectInitialized;

    public SvgPath(String s) throws NotSupportedLetterException {
        this.operations = new ArrayList<>();
        this.boundingRect = new RectF();
        this.boundingRectInitialized = false;

        // Only single spaces split tokens; runs of spaces give empty tokens, which the loop skips.
        final String [] segment = s.split(" ");
        char lastLetter = 0;
        boolean hasMoved = false;

        for (int i = 0; i < segment.length; i++) {
            String coords;
            if (segment[i].isEmpty()) {
                continue;
            }
            char firstLetter = segment[i].charAt(0);
            if (Character.isLetter(firstLetter)) {
                // A lone letter takes its coordinates from the next token and consumes it, so "M
                // 10,20" and "M10,20" parse alike; Z and z never take one, and their empty
                // remainder parses as (0, 0).
                if (segment[i].length() == 1 && firstLetter != 'z' && firstLetter != 'Z') {
                    coords = 1+i < segment.length ? segment[i+1] : "";
                    i++;
                } else {
                    coords = segment[i].substring(1);
                }
                lastLetter = firstLetter;
            } else {
                // A bare coordinate token repeats the previous command; before any command
                // lastLetter is 0, so leading numbers are dropped.
                if (Character.isLetter(lastLetter)) {
                    coords = segment[i];
                } else {
                    continue;
                }
            }

            final Point coords2 = parseCoords(coords);
            final Point controlPoint;
            final Point endPoint;

            updateBoundingBox(coords2);

            // Covers the first drawing command and the first command after a close, since a close
            // resets hasMoved.
            if (lastLetter != 'm' && lastLetter != 'M'
                    && lastLetter != 'z' && lastLetter != 'Z'
                    && !hasMoved) {
                // If the first letter is not move or close,
                // the path is first moved to the current point
                this.operations.add(new Op() {
                    @Override
                    public void run(android.graphics.Path path) {
                        path.moveTo(coords2.x, coords2.y);
                    }
                });
                hasMoved = true;
            }

            switch (lastLetter) {
                case 'Z':
                case 'z':
                    this.operations.add(new Op() {
                        @Override
                        public void run(android.graphics.Path path) {
                            path.close();
                        }
                    });
                    hasMoved = false;
                    break;
                case 'm':
                    this.operations.add(new Op() {
                        @Override
                        public void run(android.graphics.Path path) {
                            path.rMoveTo(coords2.x, coords2.y);
                        }
                    });
                    hasMoved = true;
                    // After a move, later bare pairs are treated as line-tos, relative after m and
                    // absolute after M.
                    lastLetter = 'l';
                    break;
                case 'M':
                    this.operations.add(new Op() {
                        @Override
                        public void run(android.graphics.Path path) {
                            path.moveTo(coords2.x, coords2.y);
                        }
                    });
                    hasMoved = true;
                    lastLetter = 'L';
                    break;
                case 'c':
                    // A cubic needs two more tokens after the first control point; when they are
                    // missing, i jumps past the end, so the loop stops with no op added.
                    if (i + 2 >= segment.length) {
                        i += 3;
                        break;
                    }
                    i += 2;
                    // i now points at the end point, so i-1 is the second control point and
                    // coords2 is the first.
                    controlPoint = parseCoords(segment[i-1]);
                    endPoint = parseCoords(segment[i]);

                    this.operations.add(new Op() {
                        @Override
                        public void run(android.graphics.Path path) {
                            path.rCubicTo(coords2.x, coords2.y,
                                    controlPoint.x, controlPoint.y,
                                    endPoint.x, endPoint.y);
                        }
                    });
                    break;
                case 'C':
                    if (i + 2 >= segment.length) {
                        i += 3;
                        break;
                    }
                    i += 2;
                    controlPoint = parseCoords(segment[i-1]);
                    endPoint = parseCoords(segment[i]);

                    this.operations.add(new Op() {
                        @Override
                        public void run(android.graphics.Path path) {
                            path.cubicTo(coords2.x, coords2.y,
                                    controlPoint.x, controlPoint.y,
                                    endPoint.x, endPoint.y);
                        }
                    });
                    // Only the absolute cubic adds its end point to the box; its second control
                    // point is never added.
                    updateBoundingBox(endPoint);
                    break;
                case 'l':
                    this.operations.add(new Op() {
                        @Override
                        public void run(android.graphics.Path path) {
                            path.rLineTo(coords2.x, coords2.y);
                        }
                    });
                    break;
                case 'L':
                    this.operations.add(new Op() {
                        @Override
                        public void run(android.graphics.Path path) {
                            path.lineTo(coords2.x, coords2.y);
                        }
                    });
                    break;
                default:
                    throw new NotSupportedLetterException(lastLetter);
            }
        }
    }

    /**
     * Expects exactly one comma, e.g. "3,4" gives (3, 4) while "3" or "1,2,3" give (0, 0); a part
     * that fails to parse becomes 0.
     */
    private Point parseCoords(final String coords) {
        String [] xAndY = coords.split(",");
        if (xAndY.length != 2) {
            return new Point(0, 0);
        }
        float x = toFloat(xAndY[0]);
        float y = toFloat(xAndY[1]);
        return new Point(x, y);
    }

    private float toFloat(String s) {
        try {
            return Float.valueOf(s);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Widens the box to include p; after seeding, left and top only shrink and right and bottom
     * only grow.
     */
    private void updateBoundingBox(Point p) {
        if (!this.boundingRectInitialized) {
            this.boundingRect.set(p.x, p.y, p.x, p.y);
            this.boundingRectInitialized = true;
            return;
        }

        if (p.x < this.boundingRect.left) {
            this.boundingRect.left = p.x;
        }
        if (p.y < this.boundingRect.top) {
            this.boundingRect.top = p.y;
        }
        if (p.x > this.boundingRect.right) {
            this.boundingRect.right = p.x;
        }
        if (p.y > this.boundingRect.bottom) {
            this.boundingRect.bottom = p.y;
        }
    }

    /**
     * frame1, frame2 and ratio are unused; the same ops are appended to path on every call.
     */
    public void apply(android.graphics.Path path, int frame1, int frame2, float ratio) {
        for (Op op : this.operations) {
            op.run(path);
        }
    }

    public int getFrameCount() {
        // SVG paths aren't animated, so always 1.
        return 1;
    }
}
