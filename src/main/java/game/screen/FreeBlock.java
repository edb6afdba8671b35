package game.screen;

final class FreeBlock {
   int start;
   int length;
   int end;
   int x;
   int y;
   FreeBlock next;

   FreeBlock(int x, int y, int start, int length) {
      this.x = x;
      this.y = y;
      this.start = start;
      this.length = length;
      // end is one past the last position: start 10, length 5 gives end 15.
      this.end = this.start + this.length;
   }
}
