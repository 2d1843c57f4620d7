// Stand-in for the media player library's ShuffleOrder; a is its default (random) order.
package e.b.b.a.i1;

import java.util.Random;

public interface l0 {
    /** The index played after the given one, or -1 after the last. */
    int getNextIndex(int index);

    int getPreviousIndex(int index);

    int getFirstIndex();

    int getLastIndex();

    /** A new item at index is played right after the item before it, so a replaced item keeps its turn. */
    l0 cloneAndInsert(int index);

    l0 cloneAndRemove(int index);

    final class a implements l0 {
        private final int[] shuffled;
        private final int[] positions;

        public a(int length) {
            this(shuffle(length));
        }

        private a(int[] shuffled) {
            this.shuffled = shuffled;
            positions = new int[shuffled.length];
            for (int i = 0; i < shuffled.length; i++) positions[shuffled[i]] = i;
        }

        private static int[] shuffle(int length) {
            int[] order = new int[length];
            Random random = new Random();
            for (int i = 0; i < length; i++) {
                int swap = random.nextInt(i + 1);
                order[i] = order[swap];
                order[swap] = i;
            }
            return order;
        }

        @Override
        public int getNextIndex(int index) {
            int position = positions[index] + 1;
            return position < shuffled.length ? shuffled[position] : -1;
        }

        @Override
        public int getPreviousIndex(int index) {
            int position = positions[index] - 1;
            return position >= 0 ? shuffled[position] : -1;
        }

        @Override
        public int getFirstIndex() {
            return shuffled.length > 0 ? shuffled[0] : -1;
        }

        @Override
        public int getLastIndex() {
            return shuffled.length > 0 ? shuffled[shuffled.length - 1] : -1;
        }

        @Override
        public l0 cloneAndInsert(int index) {
            int[] order = new int[shuffled.length + 1];
            // The library's default order puts inserted items at random places; here the new item
            // goes right after the item at index - 1, or first when index is 0. Example: with
            // [2,0,1], inserting at 1 puts the new 1 after 0, and the old 1 and 2 become 2 and 3,
            // giving [3,0,1,2].
            int insertAt = index > 0 ? positions[index - 1] + 1 : 0;
            for (int i = 0, j = 0; i < order.length; i++) {
                if (i == insertAt) {
                    order[i] = index;
                } else {
                    int item = shuffled[j++];
                    order[i] = item >= index ? item + 1 : item;
                }
            }
            return new a(order);
        }

        @Override
        public l0 cloneAndRemove(int index) {
            int[] order = new int[shuffled.length - 1];
            for (int i = 0, j = 0; i < shuffled.length; i++) {
                int item = shuffled[i];
                if (item != index) order[j++] = item > index ? item - 1 : item;
            }
            return new a(order);
        }
    }
}
