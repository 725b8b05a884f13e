/*
 * Stores a login ticket as a serialized object in app-private storage, one file per server URL and
 * user id, and builds a verification text from it. The verification text comes from hashing the
 * ticket, ticket code, device id and a half-hour time bucket with SHA-1, then RSA-encrypting the
 * hex digest with the public key of the stored certificate. getLoginTicketInfo ties the pieces
 * together. It loads the ticket for the current session's server and user, computes the
 * verification text and attaches it as the ticket's verify code.
 */
package com.evvirio.bpm.login.server;

import android.content.Context;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.TicketInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

/**
 * 登录票据相关类。save,load,delete
 *
 */
public class LoginTicketDao {

	/**
	 * Lowercase hex digits indexed by nibble value 0 to 15, used by toHex for both the SHA-1 and
	 * the MD5 digests.
	 */
	final static char[] HEX_TAB = {
	    '0', '1', '2', '3', '4', '5', '6', '7',
	    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};

	/**
	 * 用base64.decode(certificate,rsapublickey). sha1(ticket,ticketcode,deviceid,sys_time(ms)/1800000)
	 * rsa.publickey.enctry(sha1(ticket,ticketcode,deviceid,sys_time(ms)/1800000))
	 * @param ticket
	 * @param ticketcode
	 * @param certificate
	 * @param deviceid
	 * @return
	 * @throws Exception
	 */
    public String getLiveBOSVerifyText(String ticket,String ticketcode,String certificate,String deviceid) throws Exception {
    	// The certificate arrives as Base64 text; the decoded bytes are parsed as an X.509
    	// certificate, and only its public key is used for encryption.
    	byte[] keys=Base64.decode(certificate.getBytes());
    	
        Cipher rsa=null;
        rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
       
        Key priv=getPublicKey(keys);
                
        rsa.init(Cipher.ENCRYPT_MODE, priv);
        // The last term is the current time in 30-minute buckets of 1,800,000 ms: at 3,600,000 ms
        // and at 5,399,999 ms it is 2 both times. So the hashed plaintext stays the same for a
        // given ticket, code and device throughout one half-hour window and changes after it.
        String str=ticket+ticketcode+deviceid+String.valueOf(System.currentTimeMillis()/1800000);
        // The 40-character lowercase hex form of the SHA-1 digest is what gets encrypted, not the
        // raw 20 digest bytes; the ciphertext is returned Base64-encoded.
        byte[] bytes = sha1(str).getBytes();
        byte[] data = rsa.doFinal(bytes);
        return new String(Base64.encode(data));
    }

    /**
     * Returns the SHA-1 digest of the string's bytes as hex, or null if the platform has no SHA-1
     * provider.
     */
    private String sha1(String str){
        try {
            java.security.MessageDigest md = java.security.MessageDigest
            .getInstance("SHA-1");
            md.update(str.getBytes());
            byte[] buf = md.digest();
            return toHex(buf);
        }
        catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
    /**
     * Each byte becomes two characters, high nibble first; masking before the shift keeps negative
     * bytes in range, so 0xA3 (-93) gives 0xA0 >> 4 = 10, which is 'a', then 3, producing "a3".
     */
    private static String toHex(byte[] buffer) {
        if (buffer.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            sb.append(HEX_TAB[ (buffer[i] & 0xf0) >> 4]);
            sb.append(HEX_TAB[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }
    
    /**
     * Parses the decoded bytes as an X.509 certificate and returns its public key; parsing errors
     * propagate to the caller.
     */
    private PublicKey getPublicKey(byte[] keydata) throws Exception {
    	  CertificateFactory cf = CertificateFactory.getInstance("X.509");
    	  X509Certificate oCert = (X509Certificate) cf
          .generateCertificate(new ByteArrayInputStream(keydata));    	  
    	  return oCert.getPublicKey();
    	}
    
    /**
     * 保存TicketInfo
     * @param info
     * @param context
     * @param url
     * @param uid
     * @return
     */
	public boolean saveLoginTicket(TicketInfo info, Context context, String url, String uid) {
		// Stays false unless the object was written and flushed; any exception is printed and
		// reported as false. MODE_PRIVATE replaces an existing file of the same name, so saving
		// again for the same URL and user overwrites the older ticket.
		boolean flag = false;
		String filename=getTicketFileName(url,uid);
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			try{
				fos=context.openFileOutput(filename, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
			
				oos.writeObject(info);
				oos.flush();
				flag = true;
			}catch(Exception e){System.out.println(e);}
		} finally {
			// Both streams are closed whether or not the write succeeded, and errors while closing
			// are ignored.
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return flag;
	}

	/**
	 * 读取TicketInfo
	 * @param context
	 * @param url
	 * @param uid
	 * @return
	 */
	public TicketInfo loadTicket(Context context,String url,String uid)
	{
		TicketInfo ticketInfo=null;
		File f=context.getFilesDir();
		String fileFullPath=f.getAbsoluteFile()+File.separator+getTicketFileName(url, uid);
		File f2=new File(fileFullPath);
		// A missing file yields null without attempting to open it; the checked path is built from
		// getFilesDir, where openFileInput looks for the same name.
		if(f2.exists())
		{

			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis=context.openFileInput(getTicketFileName(url, uid));
				
				ois = new ObjectInputStream(fis);
				// Any read or deserialization failure, or a stored object that is not a
				// TicketInfo, leaves the result null.
				Object obj = ois.readObject();
				if (obj != null && obj instanceof TicketInfo) {
					ticketInfo = (TicketInfo)obj;
				}
			} catch(Exception e){
			
			}finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return ticketInfo;
	}

	/**
	 * 删除TicketInfo
	 * @param context
	 * @param url
	 * @param uid
	 * @return
	 */
	public boolean deleteTicket(Context context,String url,String uid)
	{
		File f=context.getFilesDir();
		String fileFullPath=f.getAbsoluteFile()+File.separator+getTicketFileName(url, uid);
		File f2=new File(fileFullPath);
		if(f2.exists())
		{
			f2.delete();
		}
		// Returns true whether or not a file existed or the delete succeeded.
		return true;
	}
	
	/**
	 * Keys the ticket file by server URL and user id: url "srv" and uid "u1" become "srv|u1",
	 * whose MD5 in 32 hex digits sits between ".lb" and ".tk". Save, load and delete all derive
	 * the name here, so they must receive identical url and uid strings.
	 */
	public String getTicketFileName(String url,String uid)
	{
		String rawname = url;
	    rawname += "|" + uid;
		return ".lb" + md5(rawname) + ".tk";
	}
	
	/**
	 * Same pattern as sha1, giving 32 hex characters, or null without an MD5 provider.
	 */
	private String md5(String str) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest
            .getInstance("MD5");
            md.update(str.getBytes());
            byte[] buf = md.digest();
            return toHex(buf);
        }
        catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
	// 获取登录票据
	public TicketInfo getLoginTicketInfo(){
		// Returns null when no ticket is stored, when the verify text cannot be computed, or when
		// any exception is thrown along the way.
		TicketInfo ticketInfo = null;
		try{
			Context context = LiveBosApplication.getApplication();
			ticketInfo = loadTicket(LiveBosApplication.getApplication(),
					AppSession.getInstance().getServerUrl(), 
					AppSession.getInstance().getUser().getUid());
			if (ticketInfo == null) {
				ticketInfo = null;
			} 
			else {
				String deviceId = DeviceUtils.getDeviceId(context);
				String verify = null;
				try {
					verify = getLiveBOSVerifyText(ticketInfo.getTicket(),
						ticketInfo.getTicketCode(),
						ticketInfo.getCertificate(), deviceId);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				// A ticket is only returned with its verify code set; a failed encryption discards
				// it rather than returning it without one.
				if (verify == null) {
					ticketInfo = null;
				} else {
					ticketInfo.setVerifycode(verify);
				}
			}
		}catch(Exception e){
			return null;
		}

		return ticketInfo;
	}
}
