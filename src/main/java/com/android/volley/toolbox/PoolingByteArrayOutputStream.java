package com.android.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link java.io.ByteArrayOutputStream} that uses a pool of byte[]. On {@link #close},
 * the internally used buffer is returned to the pool.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    /**
     * Buffer pool to acquire and return the buffer from and to.
     */
    //从pool中获得缓存区域，写入data，当完成后返回缓存
    private final ByteArrayPool pool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, 256);
    }

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Requested sizes below 256 are raised to 256, so a stream made with size 10 still asks
        // the pool for a 256-byte buffer.
        this.buf = pool.getBuf(Math.max(size, 256));
    }

    /**
     * Grows to twice the needed size so small writes don't regrow each time: count 300 plus len
     * 100 on a 256-byte buffer asks the pool for 800 bytes.
     */
    private void ensureCapacity(int len) {
        //如果满足大小直接返回
        if (this.count + len <= this.buf.length) {
            return;
        }
        // 扩充容量=(count+len)*2
        byte[] newBuf = this.pool.getBuf((this.count + len) * 2);
        //将原来buf中的内容copy到newBuf中
        System.arraycopy(this.buf, 0, newBuf, 0, this.count);
        //将未扩容前的buf返回pool
        this.pool.returnBuf(this.buf);
        //将扩容后buf设置为newBuf
        this.buf = newBuf;
    }

    @Override
    public void close() throws IOException {
        //将buff返回到pool中
        pool.returnBuf(this.buf);
        // Cleared so this stream no longer refers to the array once it is back in the pool.
        this.buf = null;
        super.close();

    }


    @Override
    public void finalize() {
        //将内部byte数组返回pool中
        this.pool.returnBuf(this.buf);
    }


    @Override
    public synchronized void write(int oneByte) {
        //保证容量，容量为buf数组+1个byte大小
        ensureCapacity(1);
        // Capacity is ensured first so the superclass never grows buf itself with an array outside
        // the pool.
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        //保证容量为原有数组的容量加上len的大小
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

}
