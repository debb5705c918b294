/*
 * Builds and parses the first, negotiate message of an NTLM exchange. The String constructor
 * uppercases the domain and encodes it as ASCII, along with the workstation name from
 * getWorkstation and the signature "NTLMSSP". getBytes then lays out a 40-byte fixed header
 * followed by the domain and workstation bytes, and messageLength sizes the buffer to match.
 * describe reads such a message back into labelled multi-line text, seeking to each name through
 * its offset and returning to the header afterwards.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.UnsupportedEncodingException;

public class NtlmType1Message extends NtlmBase
{
   private int messageType         = 1;

   // negotiate flags sent in the type 1 message
   private int negotiateFlags      = -502746441;
                                     
   private byte[] signature        = null;
   private byte[] workstationBytes = null;
   private byte[] domainBytes      = null;

   private byte majorVersion       = 5;
   private byte minorVersion       = 1;
   private short buildNumber       = 2600;  

   public NtlmType1Message()
   {
      super();
   }

   public NtlmType1Message(String domain) throws BufferException
   {
      super();
      
      
      if ( domain == null ) 
         throw new BufferException(1066);
      
      // The domain is uppercased before encoding, so "abc" is sent as the bytes of "ABC".
      domain = domain.toUpperCase();

      try
      {
         domainBytes = domain.getBytes(asciiCharset);
      }
      catch ( Exception e )
      {
         throw new BufferException(1057, e.getMessage());
      }
      
      String workstation = getWorkstation();

      try
      { 
         workstationBytes = workstation.getBytes(asciiCharset);
      }
      catch ( Exception e )
      {
         throw new BufferException(1057, e.getMessage() );
      }
      try
      { 
         signature = "NTLMSSP".getBytes(asciiCharset);
      }
      catch ( Exception e )
      {
         throw new BufferException(1057, e.getMessage() );
      }
   }
  
   @Override
   public byte[] getBytes() throws BufferException
   {
      int messageLength = messageLength();
      MessageBuffer mb  = new MessageBuffer(messageLength);
   
      // Names start right after the 40-byte header: 8 bytes of signature plus zero, 4 of type, 4
      // of flags, two 8-byte descriptors (length, maximum length, offset), and 8 version bytes.
      int offset = 40; 
      mb.writeBytes(signature);
      mb.add((byte)0);
      mb.add(messageType);
      mb.add(negotiateFlags);
   
      if ( domainBytes != null )
      {
         short length = (short)domainBytes.length;
         mb.add(length);
         mb.add(length);
         mb.add(offset);
         // The workstation offset follows the domain bytes: domain "ABC" and workstation "WS01"
         // give offsets 40 and 43 and a 47-byte message.
         offset += length;
      }
      else 
      {
         mb.add((short)0);
         mb.add((short)0);
         // A missing name still gets a zero-length descriptor pointing at the current offset,
         // which keeps the header at 40 bytes.
         mb.add(offset);
      }
      
      if ( workstationBytes != null )
      {
         short length = (short)workstationBytes.length;
         mb.add(length);
         mb.add(length);
         mb.add(offset);
         offset += length;
      }
      else 
      {
         mb.add((short)0);
         mb.add((short)0);
         mb.add(offset);
      }


      mb.add(majorVersion);
      mb.add(minorVersion);
      mb.add(buildNumber);
      mb.add(251658240);
      
      if ( domainBytes != null )
         mb.writeBytes(domainBytes);
      
      if ( workstationBytes != null )
         mb.writeBytes(workstationBytes);
      
      // The bytes written must fill the buffer sized by messageLength exactly; otherwise the
      // header layout and messageLength disagree and the message is rejected.
      if ( mb.getPosition() != mb.getCapacity() ) 
         throw new BufferException(1051);
     
      return mb.getBytes();
   }


   /**
    * Must agree with the layout written by getBytes: 40 header bytes plus each name that is
    * present.
    */
   public int messageLength()
   {
      int messageLength = 40;
      if ( domainBytes != null ) 
         messageLength += domainBytes.length;
      if ( workstationBytes != null )
         messageLength += workstationBytes.length;
      return messageLength;
   }

   @Override
   protected String describe(byte[] rawBytes) throws BufferException
   {
      MessageBuffer mb = new MessageBuffer(rawBytes);
   
      StringBuilder description = new StringBuilder();
      String signatureString = null;
      byte[] bytes = mb.readFixedBytes(7);

      try
      {
         signatureString = new String(bytes, asciiCharset);
      }
      catch (UnsupportedEncodingException uee)
      {
         throw new BufferException(1000, uee.getMessage());
      }
  
      // Consumes the zero byte that follows the seven signature characters.
      int end = mb.readByte();  // null byte.
  
      description.append("Signature:          ");
      description.append(signatureString);
      description.append(getLineSeparator());

      int messageType = mb.readInt();
      description.append("Message Type:       ");
      description.append("Negotiate(");
      description.append(messageType);
      description.append(")");
      description.append(getLineSeparator());

      int negotiateFlags = mb.readInt();
  
      description.append("Negotiate Flags:    ");
      description.append(describeFlags(negotiateFlags));
      description.append(getLineSeparator());

      short domainNameLength = mb.readShort();
      short domainNameMaxLength = mb.readShort();
      int domainNameOffset = mb.readInt();
      // Saves the header position so the remaining descriptor fields can be read after jumping to
      // the name at its offset.
      int currentOffset = mb.getPosition();
      mb.seek(domainNameOffset);
      byte[] domainNameBytes = mb.readFixedBytes(domainNameLength);
      String domainName = null;
      try
      {
         domainName = new String(domainNameBytes, asciiCharset);
      }
      catch (UnsupportedEncodingException uee)
      {
         throw new BufferException(1000, uee.getMessage());
      }
   
      mb.seek(currentOffset);

      description.append("Domain Name Offset: ");
      description.append(Integer.toHexString(domainNameOffset));
      description.append(" Length: ");
      description.append(domainNameLength);
      description.append(getLineSeparator());

      description.append("Domain Name:        ");
      description.append(domainName);
      description.append(getLineSeparator());

      short workstationNameLength = mb.readShort();
      short workstationNameMaxLength = mb.readShort();
      int workstationNameOffset = mb.readInt();
      currentOffset = mb.getPosition();
      mb.seek(workstationNameOffset);
      byte[] workstationNameBytes = mb.readFixedBytes(workstationNameLength);
      String workstationName = null;
      try
      {
         workstationName = new String(workstationNameBytes, asciiCharset);
      }
      catch (UnsupportedEncodingException uee)
      {
         throw new BufferException(1000, uee.getMessage());
      }
   
      mb.seek(currentOffset);
  
      description.append("Workstation Offset: ");
      description.append(Integer.toHexString(workstationNameOffset));
      description.append(" Length: ");
      description.append(workstationNameLength);
      description.append(getLineSeparator());

      description.append("Workstation:        ");
      description.append(workstationName);
      description.append(getLineSeparator());
  
      byte majorVersion = mb.readByte();
      byte minorVersion = mb.readByte();
      short buildNumber = mb.readShort();
      // Consumes three bytes, so the last byte of the 8-byte version field is read as the NTLM
      // version.
      mb.getBytes(3);
      byte ntlmVersion = mb.readByte();
  
      description.append("Version:            ");
      description.append(majorVersion);
      description.append(".");
      description.append(minorVersion);
      description.append(".");
      description.append(buildNumber);
      description.append(" NTLM Version: ");
      description.append(ntlmVersion);
      description.append(getLineSeparator());
  
      return description.toString();
   }
}
