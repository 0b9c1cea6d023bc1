package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CbcPadCipher extends Object
{
    /**
     * Fields
     */
    private final AESEngine blockCipher;
    private boolean forEncryption;

    // Chaining blocks
    private byte[] chain;
    private byte[] nextChain;
    
    // Buffer used to send blocks to the block cipher
    private byte[] buffer;
    private int bufferIndex;
    
    /**
     * Constructor
     */
    public CbcPadCipher()
    {
        blockCipher = new AESEngine();
        chain = new byte[16];
        nextChain = new byte[16];
        buffer = new byte[16];
        bufferIndex = 0;
    }

    /**
     * This method peforms the work of processing the input bytes
     * and encrypting or decrypting them appropriately
     */
    public final byte[] process(byte[] in, byte[] keyBytes, boolean encrypt)
    {
        bufferIndex = 0;

        try
        {
            // set the encryption or decryption flag
            forEncryption = encrypt;
            
            // init the block cipher
            blockCipher.init(encrypt, new KeyParameter(keyBytes));
    
            // reset the chaining block
            resetChain();

            // find how many bytes of output
            int outputSize = (in.length + bufferIndex);

            if (((outputSize % buffer.length) != 0))
            {
                outputSize = outputSize - (outputSize % buffer.length) + buffer.length;
            }
            else
            {
                if (encrypt)
                {
                    outputSize = outputSize + buffer.length;
                }
            }
            
            // perform the work
            byte[] out = new byte[outputSize];

            int inOffset = 0, outOffset = 0;
            int inputSize = in.length;

            if (inputSize != 0)
            {
                int gapSize = (buffer.length - bufferIndex);

                // complete a buffer
                if (inputSize > gapSize)
                {
                    System.arraycopy(in, inOffset, buffer, bufferIndex, gapSize);
                    outOffset += cipherBlock(buffer, 0, out, outOffset);
                    bufferIndex = 0;
                    inputSize = inputSize - gapSize;
                    inOffset = inOffset + gapSize;

                    while (inputSize > buffer.length)
                    {
                        outOffset += cipherBlock(in, inOffset, out, outOffset);
                        inputSize -= buffer.length;
                        inOffset += buffer.length;
                    }
                }
                
                // copy remaining bytes to buffer
                System.arraycopy(in, inOffset, buffer, bufferIndex, inputSize);
                bufferIndex += inputSize;   
            }

            // complete the padding of the last block
            outOffset += finishBlock(out, outOffset);

            // create the return byte array
            byte[] output = new byte[outOffset];
            System.arraycopy(out, 0, output, 0, outOffset);
            return output;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method is invoked at the end of the encryption/decryption process
     * to finish the handling of the last encrypted or decrypted block
     *
     */
    private int finishBlock(byte[] out, int outOffset) throws Exception
    {
        int size = 0;

        try
        {
            if (forEncryption)
            {
                // complete the last buffer
                if (bufferIndex == buffer.length)
                {
                    if ((outOffset + 2 * buffer.length) > out.length)
                    {
                        throw new Exception("buffer too short");
                    }
    
                    size += cipherBlock(buffer, 0, out, outOffset);
                    bufferIndex = 0;
                }
    
                // create the padding
                byte padding = (byte) (buffer.length - bufferIndex);
                while (bufferIndex < buffer.length)
                {
                     buffer[bufferIndex] = padding;
                     bufferIndex++;
                }
    
                size += cipherBlock(buffer, 0, out, outOffset + size);
            }
            else
            {
                if (bufferIndex != buffer.length)
                {
                    throw new Exception("invalid last block");
                }
    
                // decrypt last block
                size += cipherBlock(buffer, 0, buffer, 0);
                bufferIndex = 0;
                   
                int padCount = buffer[buffer.length - 1] & 0xff;
                if (padCount > buffer.length)
                {
                    throw new Exception("pad corrupted");
                }
    
                size = size - padCount;
                System.arraycopy(buffer, 0, out, outOffset, size);
            }
        }
        finally
        {
            // clear the contents of the buffer
            for (int i = 0; i < buffer.length; i++)
            {
                buffer[i] = 0;
            }

            bufferIndex = 0;
            resetChain();
        }

        return size;
    }

    /**
     *  Perform actual cipher
     */
    private int cipherBlock(byte[] inBuffer, int inOffset, byte[] outBuffer, int outOffset)
        throws Exception
    {
        if ((inOffset + 16) > inBuffer.length)
        {
            throw new Exception("input buffer too short");
        }

        if (forEncryption)
        {
            // XOR with the chaining block
            for (int i = 0; i < 16; i++)
            {
                chain[i] ^= inBuffer[inOffset + i];
            }

            // Encrypt chaining block
            int size = blockCipher.processBlock(chain, 0, outBuffer, outOffset);

            // use the new chaining array
            System.arraycopy(outBuffer, outOffset, chain, 0, chain.length);

            return size;
        }
        else
        {
            // save current chaining block
            System.arraycopy(inBuffer, inOffset, nextChain, 0, 16);

            // Decrypt block
            int size = blockCipher.processBlock(inBuffer, inOffset, outBuffer, outOffset);

            // XOR with the chaining block
            for (int i = 0; i< 16; i++)
            {
                outBuffer[outOffset + i] ^= chain[i];
            }

            // swap current chaining bloc with the buffer
            byte[] temp = chain;
            chain = nextChain;
            nextChain = temp;
            
            return size;
        }
    }

    /**
     * Reset the chaining block
     */
    private void resetChain()
    {
        for (int i = 0; i < chain.length; i++)
        {
            chain[i] = 0;
        }
    }
}
