package ObteRa;

/**
 * A symbol and its weight, as MinHeap orders them.
 */
class HeapNode {
  int weight;
  int symbol;

  HeapNode(int weight, int symbol) {
    this.weight = weight;
    this.symbol = symbol;
  }
}
