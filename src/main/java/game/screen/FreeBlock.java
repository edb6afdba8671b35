package game.screen;

final class FreeBlock {
   int cost;
   int heuristic;
   int total;
   int col;
   int row;
   FreeBlock parent;

   FreeBlock(int col, int row, int cost, int heuristic) {
      this.col = col;
      this.row = row;
      this.cost = cost;
      this.heuristic = heuristic;
      // the cost so far plus the estimate to the goal, which the search orders by
      this.total = this.cost + this.heuristic;
   }
}
