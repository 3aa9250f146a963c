/*
 * Holds two lock-guarded byte buffers. BlockingByteBuffer fills a chunk through newChunk and
 * write, queues it once full, and lets read block until enough bytes arrive, skipping and copying
 * across chunk boundaries. PacketQueue keeps at most ten packets and hands out the head one in
 * pieces of up to chunkSize bytes. Each time a new head is loaded it calls
 * QueueCallback.onHeadChanged, and the reader then calls the queue's onHeadChanged to drop that
 * head and load the next.
 */
package app.stream;

import static java.lang.System.arraycopy;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StreamBuffers {

  public static class BlockingByteBuffer
  {
    final Lock lock=new ReentrantLock();
    final Condition dataAvailable=lock.newCondition();

    ArrayList<byte[]> chunks=new ArrayList<>();

    byte[] current=null;
    int available=0;
    int offset=0;

    /**
     * Drops the chunk just consumed and makes the next queued one current, starting at offset 0.
     * When nothing is queued it returns false and leaves current, available and offset unchanged;
     * callers hold the lock.
     */
    private boolean advance()
    {
      chunks.remove(current);
      if ( chunks.size()>0 ) {
        current=chunks.get(0);
        available=current.length;
        offset=0;
        return true;
      }
      return false;
    }

    /**
     * Discards skip bytes, then copies length bytes into buf from index 0, waiting on
     * dataAvailable whenever the chunks run out. For example, with 5 bytes available, skip 2 and
     * length 6, three bytes are copied, the loop moves to the next chunk, and the last three come
     * from it.
     */
    public int read(byte buf[], int skip, int length) throws InterruptedException
    {
      lock.lock();
      try {
        int bufOffset=0;
        int rest=length;
        int left;

        while ( available<(rest+skip) ) {
          left=available-skip;
          if ( left>0 ) {
            arraycopy(current, offset+skip, buf, bufOffset, left);
            bufOffset+=left;
            rest-=left;
            skip=0;
          }
          else {
            if ( available>0 ) {
              skip-=available;
            }
          }
          while ( !advance() ) {
            dataAvailable.await();
          }
        }
        arraycopy(current, offset+skip, buf, bufOffset, rest);
        offset+=rest+skip;
        available-=rest+skip;
      }
      finally {
        lock.unlock();
      }
      return length;
    }

    byte[] pending=null;
    int pendingOffset=0;

    public void newChunk(int length)
    {
      pending=new byte[length];
      pendingOffset=0;
    }

    private void commitPending()
    {
      lock.lock();
      chunks.add(pending);
      dataAvailable.signal();
      lock.unlock();
    }

    public void write(byte[] buf)
    {
      int length=buf.length;
      arraycopy(buf, 0, pending, pendingOffset, length);
      pendingOffset+=length;
      // read sees a chunk only after the length given to newChunk has been filled.
      if ( pendingOffset>=pending.length ) commitPending();
    }
  }
  public static class PacketQueue {
  	// writing side
  	private QueueCallback callback;
  	final Lock lock = new ReentrantLock();
  	ArrayList<byte[]> queue = new ArrayList<>();
  	public PacketQueue(QueueCallback cb)
  	{
  		queue.clear();
  		callback = cb;
  	}
  	public boolean offer(byte[] aPacket)
  	{
  		lock.lock();
  		int qsize = queue.size();
  		if ( qsize >= 10 ) {
  			lock.unlock();
  			return false;
  		}
  		queue.add(aPacket);
  		if ( qsize == 0 ) loadCurrent();
  		lock.unlock();
  		return true;
  	}
  	// reading side		
  	private  void loadCurrent()
  	{
  		current = queue.get(0);
      available = current.length;
      offset = 0;
      if ( sizeChanged ) {
        chunkSize = defaultSize;
        sizeChanged = false;
      }
      if ( callback!=null ) callback.onHeadChanged();
  	}
  	public void onHeadChanged()
  	{
  		lock.lock();
  		queue.remove(0);
  		if ( queue.size()>0 ) {
      	loadCurrent();
    	}
  		lock.unlock();
  	}
  	private byte[] current = null;
  	private int available = 0;
  	private int offset = 0;
  	private int chunkSize = 20;
  	private boolean sizeChanged = false;
  	private int defaultSize = 20;
  	/**
  	 * This takes effect when the next head is loaded, not for the packet being read now.
  	 */
  	public void setChunkSize(int length)
  	{
  		sizeChanged = true; defaultSize = length;
  	}
  	public byte[] readChunk()
  	{
  		lock.lock();
  		try {
  			int left = available;
  			if ( left > chunkSize ) left = chunkSize;
  			byte[] chunk = new byte[left];
  			arraycopy(current, offset, chunk, 0, left);
  			available -= left;
  			offset += left;
  			return chunk;
  		}
  		finally {
  			lock.unlock();
  		}
  	}
  	public boolean isEmpty()
  	{
  		return available==0;
  	}
  }
  public abstract static class QueueCallback {
  	abstract void onHeadChanged();
  }
}
