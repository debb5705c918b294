package com.welrovo.jdbc.mongodb.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * <p>
 * An {@link Encoder} that uses Java's {@link Charset} and {@link CharsetEncoder}
 * classes to convert character data to byte data. This encoder maintains state
 * between invocations of {@link #encode encode} to buffer a pending high surrogate
 * and leftover bytes for later use.
 * </p>
 */
public class CharsetStreamEncoder extends Encoder {
    CharsetEncoder encoder;

    // Tracks a pending high surrogate of a UTF-16 surrogate pair.
    // If the input ends with the first char of a surrogate pair, the encoder
    // cannot handle it without the low value, so it is cached for the next call.
    private boolean pendingHighSurrogate = false;
    /**
     * Index 0 holds the saved high surrogate and index 1 receives the low surrogate from the next
     * call, so the encoder sees the pair together.
     */
    private char[] pendingChars = new char[2];
    private CharBuffer pendingCharBuffer;

    // Some encoders may produce a few more bytes than fit into the destination
    // buffer. In this case we need to hang onto the extra bytes.
    private byte[] leftoverBytes;
    private int leftoverCount = 0;
    private ByteBuffer leftoverBuffer; // wrapper for leftoverBytes

    /**
     * Unmappable characters are replaced rather than reported, so only malformed input, such as an
     * unpaired low surrogate, reaches the isError branch of encode.
     */
    public CharsetStreamEncoder(Charset pCharset)
    {
        encoder = pCharset.newEncoder();
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        pendingCharBuffer = CharBuffer.wrap(pendingChars);

        // Allow up to the maximum number of leftover bytes this encoding
        // can give rise to for a single character.
        leftoverBytes = new byte[(int) encoder.maxBytesPerChar()];
        // Wrapping the array lets the encoder write straight into leftoverBytes; the buffer
        // position after encoding is the number of bytes held.
        leftoverBuffer = ByteBuffer.wrap(leftoverBytes);
    }

    @SuppressWarnings("cast")
    @Override
    public int encode(char[] _src, int _srcOffset, int _srcLength, byte[] _dst, int _dstOffset, int _dstLength,
            boolean _isEnd_p) throws BufferException
    {
        // Both counters describe only this call, so callers must read them after every call.
        charCount = 0;
        byteCount = 0;

        // With no destination room, or nothing to send, no progress is possible; at end of input a
        // held high surrogate or unsent bytes can never be completed, so that is an error.
        if (_dstLength == 0 || (_srcLength == 0 && leftoverCount == 0))
        {
            if (_isEnd_p)
            {
                // make sure no dangling high surrogate
                if (pendingHighSurrogate || leftoverCount != 0)
                    throw BufferException.of("Destination buffer too small or partial character encountered!");
                reset();
            }
            return 0;
        }

        ByteBuffer output;
        if (leftoverCount != 0)
        {
            // This can happen on second or more call. Need to put out what we already have. 
            // We may or may not have space to put out all of it, but at least this will make 
            // progress.
            int idx = _dstOffset;
            // Example: 3 leftover bytes and 2 free destination bytes copy 2, keep 1 and return
            // without consuming any chars.
            int max = leftoverCount <= _dstLength ? leftoverCount : _dstLength;
            for (int i = 0; i < max; i++)
                _dst[idx++] = leftoverBytes[i];
            _dstLength -= max;
            leftoverCount -= max;

            // Moves the unsent tail to index 0 so leftoverBytes always starts with the next byte
            // to send.
            for (int i = 0; i < leftoverCount; i++)
                leftoverBytes[i] = leftoverBytes[max + i];

            if (_dstLength == 0)
            {
                // we did as much as we could with existing leftover
                byteCount = idx - _dstOffset;
                charCount = 0;
                return byteCount; // done! no progress on chars though
            }
            // Encoding continues right after the copied bytes; positions are absolute in _dst, so
            // later subtraction of _dstOffset also counts the leftover bytes.
            output = ByteBuffer.wrap(_dst, idx, _dstLength);
        }
        else if (pendingHighSurrogate)
        {
            // This can happen when _src begins with a low surrogate and
            // we have saved off the previous buffer's high surrogate.

            // prepare the destination buffer
            output = ByteBuffer.wrap(_dst, _dstOffset, _dstLength);
            // prepare our high surrogate and the current low surrogate char.
            pendingChars[1] = _src[_srcOffset++];
            // The low surrogate is taken from _src here; later counts start after it.
            --_srcLength;

            // Try to encode the pending chars.
            pendingCharBuffer.position(0);
            // Position is rewound but the limit stays 2 from wrap, so both halves of the pair are
            // encoded.
            CoderResult prc = encoder.encode(pendingCharBuffer, output, _isEnd_p);

            if (pendingCharBuffer.position() < 2)
            {
                if (prc.isError())
                    throw BufferException.of("CharsetEncoder error: " + prc.toString());
                // No room for the pair yet; keep the high surrogate and leave the low one unconsumed.
                return 0;
            }

            // we handled the pending string
            pendingHighSurrogate = false;
            charCount = 1;

            if (_srcLength == 0)
            {
                // Only the low surrogate was supplied; nothing more to encode.
                if (_isEnd_p)
                {
                    encoder.flush(output);
                    encoder.reset();
                }
                // Only the low surrogate came from this call's input.
                charCount = 1;
                byteCount = output.position() - _dstOffset;
                return byteCount;
            }
        }
        else
            output = ByteBuffer.wrap(_dst, _dstOffset, _dstLength);

        // The buffer position is absolute within _src, so input.position() minus _srcOffset is the
        // number of chars consumed.
        CharBuffer input = CharBuffer.wrap(_src, _srcOffset, _srcLength);
        
        // Basic encoding
        CoderResult rc = encoder.encode(input, output, _isEnd_p);
        
        // If the output overflowed before the buffer was filled, the encoder
        // may have some leftover bytes for the remaining chars.
        if (output.position() < (_dstOffset + _dstLength) && rc.isOverflow())
        {
            // Overflow with all input consumed leaves nothing that can be carried into
            // leftoverBytes.
            if (input.position() == _srcOffset + _srcLength)
            {
                throw BufferException.of("Internal error!  Output buffer overflow but no left over chars!");
            }

            byteCount = output.position() - _dstOffset;
            int offset = _dstOffset + byteCount; // where we want to put
            // them
            int rem_spaceInDst = _dstLength - byteCount; // left over output
            // buffer space

            // Use a local buffer to hold any extra bytes. The remaining input
            // is encoded into it, then as much as fits is copied to the
            // destination and the rest is kept for the next call.
            leftoverBuffer.position(0);
            // leftoverBuffer holds only maxBytesPerChar bytes, so this pass takes just the chars
            // whose bytes fit; input.position() then marks how far consumption went. Flush and
            // reset end this encoding run.
            rc = encoder.encode(input, leftoverBuffer, true);
            encoder.flush(leftoverBuffer);
            encoder.reset();
            if (leftoverBuffer.position() > 0)
            {
                // Example: 1 free destination byte and 3 encoded bytes copy 1 and keep 2 for the
                // next call.
                for (int i = 0; i < rem_spaceInDst; i++)
                    _dst[offset++] = leftoverBytes[i];
                leftoverCount = leftoverBuffer.position() - rem_spaceInDst;

                for (int i = 0; i < leftoverCount; i++)
                    leftoverBytes[i] = leftoverBytes[rem_spaceInDst + i];
                byteCount += rem_spaceInDst;
            }
            charCount += input.position() - _srcOffset; // final input consumption
            return byteCount;
        }

        // The basic case: chars remain unconsumed after an underflow
        if (input.position() < _srcOffset + _srcLength && rc.isUnderflow())
        {
            // Remaining char is a high surrogate, save it for next time.
            pendingChars[0] = _src[input.position()];
            // Moving the offset back makes the saved high surrogate count as consumed in
            // charCount below.
            _srcOffset--;
            pendingHighSurrogate = true;
        }
        else if (rc.isError())
        {
            throw BufferException.of("CharsetEncoder error: " + rc.toString());
        }

        // Flush only at end of input; earlier calls keep the encoder's state for the chars that
        // follow.
        if (_isEnd_p)
        {
            encoder.flush(output);
            encoder.reset();
        }

        // The adjusted offset counts a saved high surrogate as consumed
        byteCount += output.position() - _dstOffset;
        charCount += input.position() - _srcOffset;

        return byteCount;
    }

    @Override
    public boolean hasLeftover()
    {
        // True while bytes or a high surrogate are still held, which an end-of-input call would
        // reject.
        return leftoverCount != 0 || pendingHighSurrogate;
    }

    @Override
    public void reset()
    {
        // Drops any held surrogate and unsent bytes along with the encoder state.
        encoder.reset();
        pendingHighSurrogate = false;
        leftoverCount = 0;
    }
}
