/*
 * Encrypts and decrypts whole byte arrays with Triple DES (Bouncy Castle's DESedeEngine) under a
 * key that is copied in at construction. Each call feeds the input through a padded block cipher
 * in chunks, collects the output in a stream and finishes with doFinal, which also resets the
 * cipher for the next call. The two ciphers and the in and out buffers are shared fields, so calls
 * on one instance must not overlap. generateKey produces a 24-byte key made of printable
 * characters.
 */
package com.dravator.uaesdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

//This class possesses a key and performs long-form encryption and decryption.
//Could throw exceptions - Check return parameter for null!
public class StreamCipher {

    PaddedBufferedBlockCipher encryptor;
    PaddedBufferedBlockCipher decryptor;

    /**
     * Input is read eight bytes at a time, one DES block.
     */
    byte[] inBuffer = new byte[8];
    byte[] outBuffer = new byte[512];
    byte[] key = null;

    int pending = 0;


    public StreamCipher(byte[] passKey)
    {

        // The key is copied so that later changes to the caller's array do not affect the ciphers.
        key = new byte[passKey.length];
        System.arraycopy(passKey, 0, key, 0, passKey.length);

        initCiphers();
    }

    public static byte[] generateKey()
    {
        byte[] key = null;

        SecureRandom rand = new SecureRandom();
        // 24 characters that are all below 128 encode to 24 UTF-8 bytes, the three-key length that
        // DESede accepts.
        int targetStringLength = 24;

        StringBuffer buffer = new StringBuffer();
        int charactersAdded = 0;

        do  {
            //printable characters from '!' (33) up to '}' (125)
            int randomLimitedInt = rand.nextInt(126);
            // Draws outside the range are discarded rather than remapped, so the loop runs until
            // 24 characters have been kept.
            if(randomLimitedInt > 32)
            {
                buffer.append((char) randomLimitedInt);
                charactersAdded++;
            }
        } while(charactersAdded < targetStringLength);

        try
        {
        key = buffer.toString().getBytes("UTF-8");
    }
    catch (Exception e)
    {
        key = null;
    }
        return key;
    }


    private void initCiphers()
    {

        // The default padding of PaddedBufferedBlockCipher is PKCS7, so ciphertext is always a
        // whole number of 8-byte blocks: 20 plaintext bytes give 24, 16 bytes also give 24, and an
        // empty array gives 8.
        encryptor = new PaddedBufferedBlockCipher(new DESedeEngine());
        encryptor.init(true, (new KeyParameter(key)));

        decryptor = new PaddedBufferedBlockCipher(new DESedeEngine());
        decryptor.init(false, (new KeyParameter(key)));
    }


    public byte[] encrypt(byte[] plainBytes) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, DataLengthException, IllegalStateException, InvalidCipherTextException
    {
         ByteArrayInputStream baf = null;
         ByteArrayOutputStream bOuts = null;
         byte[] encrypted = null;

        try
        {
             baf = new ByteArrayInputStream(plainBytes);
             bOuts = new ByteArrayOutputStream();

            int numBytes = 0;

            // read returns -1 only at the end of the array, so the final partial chunk, for
            // example the last 4 of 20 bytes, is still processed before doFinal.
            while((numBytes = baf.read(inBuffer)) >= 0)
            {
                int outLength = encryptor.processBytes(inBuffer, 0, numBytes, outBuffer, 0);
                bOuts.write(outBuffer, 0, outLength);
            }

            // doFinal pads and flushes the last block and resets the encryptor, so the same
            // instance can encrypt again.
            int outLength = encryptor.doFinal(outBuffer, 0);
            bOuts.write(outBuffer, 0, outLength);
            encrypted = bOuts.toByteArray();
            bOuts.flush();
            baf.close();
            bOuts.close();

        }
        catch (IOException e)
        {
            try
            {
                if (baf != null)
                    baf.close();
                if (bOuts != null)
                    bOuts.close();
            }

            catch (Exception e1)
            {

            }

        }

        finally
        {
            try
            {
                if (baf != null)
                    baf.close();
                if (bOuts != null)
                    bOuts.close();
            }

            catch (Exception e1)
            {

            }
        }

        return encrypted;

    }

    public byte[] decrypt(byte[] cryptedBytes) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, DataLengthException, IllegalStateException, InvalidCipherTextException
    {

        byte[] decrypted = null;
        ByteArrayInputStream baf = null;
        ByteArrayOutputStream bOuts = null;

       try
       {
           baf = new ByteArrayInputStream(cryptedBytes);

           bOuts = new ByteArrayOutputStream();

           int numBytes = 0;
           while ((numBytes = baf.read(inBuffer)) >= 0)
           {
               int outLength = decryptor.processBytes(inBuffer, 0, numBytes, outBuffer, 0);
               bOuts.write(outBuffer, 0, outLength);
           }

           // During decryption doFinal checks and strips the padding; input that is not a multiple
           // of 8 bytes, or that has bad padding, throws instead of returning.
           int outLength = decryptor.doFinal(outBuffer, 0);
           bOuts.write(outBuffer, 0, outLength);
           decrypted = bOuts.toByteArray();
           bOuts.flush();
           baf.close();
           bOuts.close();
       }
       catch (IOException e)
       {
           try
           {
               if (baf != null)
                   baf.close();
               if (bOuts != null)
                   bOuts.close();
           }
           catch (Exception e1)
           {

           }

       }
        finally
       {
           try
           {
               if (baf != null)
                   baf.close();
               if (bOuts != null)
                   bOuts.close();
           }
           catch (Exception e1)
           {

           }
       }

        return decrypted;

    }

}
