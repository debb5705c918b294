/*
 * Answers each step of an NTLM challenge exchange with a client token, using the username,
 * password, domain and NTLM2 choice given at construction. generateClientToken is first called
 * with a null challenge to get the negotiate message, then with the received challenge bytes to
 * get the response. Setting the diagnose_ntlm system property makes each step save its tokens for
 * inspection.
 */
package com.welrovo.jdbc.mongodb.util;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class NtlmAuthenticator extends Authenticator
{
   private static String footprint = "$Revision$";
   
   String diagnoseFlag = null;
   char[] username;
   char[] password;
   String domain;
   private boolean useNtlm2;
   
   public NtlmAuthenticator(char[] username, char[] password, String domain, boolean useNtlm2) throws BufferException
   {
      super(null);
      this.username = username;
      this.password = password;
      this.domain = domain;
      this.useNtlm2 = useNtlm2;

      
      try
      {
         // The system property is read inside a privileged block; when it is absent the flag stays
         // null and no tokens are saved.
         diagnoseFlag = (String) AccessController.doPrivileged
            (new PrivilegedExceptionAction() 
               {
                  @Override
                  public Object run() { return System.getProperty("diagnose_ntlm"); }
               }
            );
      }
      catch (PrivilegedActionException e)
      {
      }
   }
   
   @Override
   public byte[] generateClientToken(byte[] challenge) throws BufferException
   {
      byte[] token = null;
      try
      {
         // A null challenge marks the first step, answered with a type 1 message built from the
         // domain alone. Any other challenge is parsed and answered with a response computed from
         // the stored credentials and useNtlm2.
         if ( challenge == null )
         {
            NtlmType1Message message = new NtlmType1Message(domain);
            token = message.getBytes();
         }
         else
         {
            ChallengeMessage cm = new ChallengeMessage();
            cm.parseMessage(challenge);

            NtlmResponse response = new NtlmResponse(username, password, domain, cm, useNtlm2);
            response.generate();
            token = response.getBytes();
         }

         // With diagnostics on, both the incoming challenge and the outgoing token are passed to
         // saveToken with the property value.
         if ( diagnoseFlag != null )
         {
            NtlmBase.saveToken(challenge, diagnoseFlag); 
            NtlmBase.saveToken(token, diagnoseFlag); 
         }
      }
      catch (Exception e)
      {
         // Any exception raised while building or parsing is rethrown as BufferException carrying
         // the original message.
         throw new BufferException(1057, e.getMessage()); 
      }
      
      return token;
   }
   
   @Override
   public void cleanup() throws BufferException
   {
   }
}
