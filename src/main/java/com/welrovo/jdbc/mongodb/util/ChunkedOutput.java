/*
 * Splits a byte stream into fixed-size blocks before passing it to a downstream consumer, and lets
 * subclasses hook the start and end of each block. Every write goes through checkBlockBoundary. It
 * notices a full block only when the next byte arrives, then calls onBlockEnd(false) and
 * onBlockStart, and flushes downstream once every blocksPerCycle blocks. The downstream consumer
 * must also be a BufferSizeSink, because both block size setters push blockSize times
 * blocksPerCycle to it as its buffer size. flush closes the open block with onBlockEnd(true) and
 * resets all counters, so the next write starts a fresh block.
 */
package com.welrovo.jdbc.mongodb.util;

public abstract class ChunkedOutput implements UtilDataConsumer
{
   private static String footprint = "$Revision$";

   protected UtilDataConsumer downstream;

   /**
    * Bytes written into the current block through write; it never exceeds blockSize and is reset
    * to zero when a block ends or on flush.
    */
   protected int bufferedCount;
   /**
    * Number of blocks ended since the last flush.
    */
   protected int flushCount;
   protected int blockSize;
   /**
    * Position of the current block within its cycle, from 0 to blocksPerCycle - 1.
    */
   private int subBlockIndex;
   
   private static final int MAX_BUFFER_SIZE = 20000;
   private  int blocksPerCycle;

   public ChunkedOutput(UtilDataConsumer downstream, int blockSize)
   {
      this.downstream = downstream;
      setBlockSize(blockSize);
      bufferedCount = 0;
      flushCount = 0;  
      subBlockIndex = 0;
   }
   
   public ChunkedOutput(UtilDataConsumer downstream, int blockSize, boolean makeSmallerBlocks)
   {
      this.downstream = downstream;
      setBlockSizeSplit(blockSize, makeSmallerBlocks);
      bufferedCount = 0;
      flushCount = 0;  
      subBlockIndex = 0;
   }

   public void setBlockSize(int blockSize)
   {
      if ( blockSize > 0 )
         this.blockSize = blockSize;

      // A non-positive argument keeps the previous block size. Blocks smaller than MAX_BUFFER_SIZE
      // are grouped: blockSize 4096 gives 20000 / 4096 = 4 blocks per cycle and a downstream
      // buffer of 16384 bytes, while blockSize 30000 gives one block per cycle and a 30000-byte
      // buffer.
      if ( MAX_BUFFER_SIZE > this.blockSize  )
         this.blocksPerCycle = MAX_BUFFER_SIZE / this.blockSize;
      else
         this.blocksPerCycle = 1;

      ((BufferSizeSink)downstream).setBufferSize(this.blockSize * this.blocksPerCycle);
   }
    
    public void setBlockSizeSplit(int blockSize, boolean makeSmallerBlocks)
    {
        if ( blockSize > 0 )
            this.blockSize = blockSize;
        
        // Blocks are grouped only when makeSmallerBlocks is set; otherwise each block is flushed
        // downstream on its own.
        if ( makeSmallerBlocks && MAX_BUFFER_SIZE > this.blockSize  )
            this.blocksPerCycle = MAX_BUFFER_SIZE / this.blockSize;
        else
            this.blocksPerCycle = 1;
        
        ((BufferSizeSink)downstream).setBufferSize(this.blockSize * this.blocksPerCycle);
    }

   public int getBlockSize()
   {
      return blockSize;
   }

   protected void onBlockStart() throws BufferException
   {
      // Override to add code for beginning of every block
   }
   
   protected void onBlockEnd(boolean finalPart) throws BufferException
   {
      // Override to add code for end of every block
   }

   /**
    * Runs before data is written, so a block that fills exactly with its last byte is not closed
    * here; flush closes it later with onBlockEnd(true).
    */
   private void checkBlockBoundary() throws BufferException
   {
      if ( bufferedCount == 0 )
      {
         onBlockStart();
      }
      else if ( bufferedCount == blockSize)
      {
         onBlockEnd(false);
         
         // Downstream is flushed only after the last block of a cycle; with blocksPerCycle 4 this
         // happens at every fourth block end.
         if (subBlockIndex < blocksPerCycle - 1)
         {
            subBlockIndex++;
         }
         else
         {
            downstream.flush();
            subBlockIndex = 0;
         }

         flushCount++;
         bufferedCount = 0;
         
         onBlockStart();
      }
   }
     
   @Override
   public void write(byte b) throws BufferException 
   {
      checkBlockBoundary();
      downstream.write(b);

      bufferedCount++;
   }

   @Override
   public void write(byte[] b, int off, int len) throws BufferException 
   {
      if ( len <= 0 ) return;

      int remaining = len;

      while ( remaining != 0 )
      {
         checkBlockBoundary();

         int toWrite;

         // Each pass writes at most the room left in the current block. With blockSize 10,
         // bufferedCount 7 and len 5, the first pass writes 3 bytes, the next boundary check
         // closes the block, and the second pass writes 2.
         if ( remaining <= blockSize - bufferedCount )
            toWrite = remaining;
         else
            toWrite = blockSize - bufferedCount;

         // off + (len - remaining) is the first byte not yet written.
         downstream.write( b, off + (len - remaining), toWrite );

         remaining -= toWrite;
         bufferedCount += toWrite;
      }
   }

  
   @Override
   public int getPosition() throws BufferException
   {
      return downstream.getPosition();
   }

   @Override
   public void setMarker(int count) throws BufferException
   {
      downstream.setMarker(count);
   }

   @Override
   public void flush() throws BufferException 
   {
      // When nothing was written since the last boundary, no end hook runs for an empty block.
      if ( bufferedCount > 0 )
         onBlockEnd(true);
      downstream.flush();
      
      flushCount = 0;
      bufferedCount = 0;
      subBlockIndex = 0;
   }
   
   /**
    * writeByte and writeShort go straight downstream without touching bufferedCount, so bytes a
    * subclass writes from its block hooks do not count toward blockSize.
    */
   protected void writeByte(int b) throws BufferException
   {
      downstream.write((byte)b);
   }

   /**
    * Writes the low 16 bits high byte first: 0x1234 becomes 0x12, then 0x34.
    */
   protected void writeShort(int i) throws BufferException
   {
      downstream.write((byte)(((i) >> 8) & 0xff));
      downstream.write(((byte)((i >> 0) & 0xff)));
   }
}
