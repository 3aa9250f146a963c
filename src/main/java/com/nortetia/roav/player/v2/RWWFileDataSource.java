/*
 * Reads a local file that may still be growing, and treats a trailing three-byte "EOF" marker as
 * the sign that writing is finished. open opens one RandomAccessFile positioned for reading and a
 * second one used only to probe the file's tail. reachEOF uses the second handle to detect the
 * marker and, once it is found, records in byteWishRead the offset where the data ends. Until the
 * marker appears, open reports an unknown length and read polls every 50 ms for new bytes; after
 * that, read stops just before the marker.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RWWFileDataSource implements DataSource {

    private final TransferListener<? super RWWFileDataSource> mListener;
    private Uri mUri;
    private boolean opened;
    private RandomAccessFile mRWWAccessFile;
    private RandomAccessFile mCheckEOFAccessFile;
    private long byteAlreadyRead;
    private boolean reachEOF;
    private long byteWishRead;

    public RWWFileDataSource(TransferListener<? super RWWFileDataSource> listener) {
        this.mListener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mRWWAccessFile = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        mRWWAccessFile.seek(dataSpec.position);

        mCheckEOFAccessFile = new RandomAccessFile(dataSpec.uri.getPath(), "r");

        mUri = dataSpec.uri;
        opened = true;
        byteWishRead = -1;
        byteAlreadyRead = dataSpec.position;
        reachEOF = false;

        if (reachEOF()) {
            // With the marker present the length is known: a 1003-byte file opened at position 200
            // with an unset length gives 1003 - 3 - 200 = 800, while -1 leaves the length
            // open-ended.
            return dataSpec.length == -1 ? mRWWAccessFile.length() - getEOFLength() - dataSpec.position:dataSpec.length;
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }

        if (byteWishRead != -1) {
            // byteAlreadyRead starts at the open position and byteWishRead is a file offset,
            // so the cap matches from any open position.
            if (byteAlreadyRead >= byteWishRead) return -1;
            // Do not read past the data that precedes the EOF marker
            readLength = (int) Math.min((byteWishRead - byteAlreadyRead), readLength);
        }

        int numReadBytes;
        // Once the marker is known, a single read is enough. Before that, the loop sleeps 50 ms
        // after each empty read and retries until data arrives or the marker shows up, so this
        // call can block while the file is still being written.
        if (reachEOF()) {
            numReadBytes = mRWWAccessFile.read(buffer, offset, readLength);
        } else {
            while (true) {
                numReadBytes = mRWWAccessFile.read(buffer, offset, readLength);
                if (numReadBytes > 0 || reachEOF()) break;
                SystemClock.sleep(50);
            }
        }
        // Only positive counts are reported and added to byteAlreadyRead; a -1 at the current end
        // passes straight through.
        if (numReadBytes > 0) {
            if (mListener != null) {
                mListener.onBytesTransferred(this, numReadBytes);
            }

            byteAlreadyRead += numReadBytes;
        }

        return numReadBytes;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (mRWWAccessFile != null) {
                mRWWAccessFile.close();
            }

            if (mCheckEOFAccessFile != null) {
                mCheckEOFAccessFile.close();
            }
        } finally {
            // The opened flag makes onTransferEnd fire once per open, and the finally block still
            // runs it if closing a file throws.
            if (opened) {
                opened = false;
                if (mListener != null) {
                    mListener.onTransferEnd(this);
                }
            }
        }
    }

    private boolean reachEOF() throws IOException {
        // Once seen, the marker is cached until the next open.
        if (reachEOF) return true;

        int eofLength = getEOFLength();

        // A file of three bytes or fewer never counts as finished, since the marker must follow at
        // least one byte of data.
        if (mCheckEOFAccessFile.length() > eofLength) {
            // read last 3 byte
            mCheckEOFAccessFile.seek(mCheckEOFAccessFile.length() - eofLength);
            byte[] buffData = new byte[eofLength];
            mCheckEOFAccessFile.read(buffData);
            String eof = new String(buffData);
            reachEOF = "EOF".equals(eof);
        }

        // The limit comes from the reading handle's length minus the marker, e.g. 1000 for a
        // 1003-byte file.
        if(reachEOF) {
            // do not read last 3 bytes of eof
            byteWishRead = mRWWAccessFile.length() - eofLength;
        }

        return reachEOF;
    }

    /**
     * Byte length of the marker in the default charset, which is 3 on Android because its default
     * is UTF-8.
     */
    private int getEOFLength() {
        return "EOF".getBytes().length;
    }
}
