/*
 * A binary min-heap of HeapNode ordered by weight, kept in an array where the children of index i
 * sit at 2i+1 and 2i+2. The constructor makes one node per nonzero count, passing the array index
 * as the second argument, and heapifies them; extractMin and insert keep the order, and size never
 * exceeds the capacity given.
 */
package ObteRa;

class MinHeap {
    /**
     * siftDown uses this as the weight of a child at or past size, so that child is not chosen
     * while real weights stay at or below it.
     */
    public static int INFINITY = 50000000;
    HeapNode[] nodes;
    public int size = 0;

    private void siftDown(int i) {
        int compareValueLeft = 2 * i + 1 < this.size ? this.nodes[(2 * i + 1)].weight : INFINITY;
        int compareValueRight = 2 * i + 2 < this.size ? this.nodes[(2 * i + 2)].weight : INFINITY;
        int swapIndex = i;
        // The left child is compared with the node, then the right child with whichever won, so
        // swapIndex ends at the smallest of the three.
        if (compareValueLeft < this.nodes[i].weight) swapIndex = 2 * i + 1;
        if (compareValueRight < this.nodes[swapIndex].weight) swapIndex = 2 * i + 2;
        if (swapIndex != i) {
            HeapNode tempValue = this.nodes[i];
            this.nodes[i] = this.nodes[swapIndex];
            this.nodes[swapIndex] = tempValue;
            siftDown(swapIndex);
        }
    }

    public MinHeap(short[] counts, int capacity) throws Asn1Exception {
        this.nodes = new HeapNode[capacity];
        this.size = 0;
        int i = 0;
        while (i < counts.length) {
            if (counts[i] != 0) {
                this.nodes[this.size++] = new HeapNode(counts[i], i);
            }
            i++;
        }
        // Fewer than two nonzero counts are rejected; counts {0, 5, 0} give size 1 and throw code
        // 132.
        if (this.size < 2) throw new Asn1Exception(132, "Trivial heap exception.");
        // Bottom-up heapify: only indices below size/2 have children, so with size 5 it sifts
        // index 1 and then 0.
        i = this.size / 2 - 1;
        while (i >= 0) {
            siftDown(i);
            i--;
        }
    }

    public HeapNode extractMin() throws Asn1Exception {
        if (this.size < 1)
            throw new Asn1Exception(199, "extract attempted of empty heap");
        HeapNode temp = this.nodes[0];
        // The last node replaces the root and is sifted down; the old root is returned.
        this.nodes[0] = this.nodes[(this.size - 1)];
        this.size -= 1;
        siftDown(0);
        return temp;
    }

    public void insert(HeapNode node) throws Asn1Exception {
        if (this.size == this.nodes.length) {
            throw new Asn1Exception(199, "heap too large");
        }
        this.size += 1;
        int i = this.size - 1;
        // Sift up by moving larger parents down into the hole, then place the node once at the
        // final hole instead of swapping at each level.
        while ((i > 0) && (this.nodes[((i - 1) / 2)].weight > node.weight)) {
            this.nodes[i] = this.nodes[((i - 1) / 2)];
            i = (i - 1) / 2;
        }

        this.nodes[i] = node;
    }
}
