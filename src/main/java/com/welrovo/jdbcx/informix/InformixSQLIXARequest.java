package com.welrovo.jdbcx.informix;

import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.sqli.SQLITypes;
import com.welrovo.jdbc.informix.util.SQLIException;
import com.welrovo.jdbcx.informix.base.RecoveredXid;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class InformixSQLIXARequest extends SQLISession {
        private static String footprint = "$Revision$";

    SQLICommunication comm;
	int rmId = 0;
	int xaToken;
	Xid xid;
	int xaFlags;
	int xaStatus;
	RecoveredXid [] recoverXids;

	public InformixSQLIXARequest(SQLICommunication argComm) {
		super(argComm, null);
		comm = argComm;
	}

	/**
	 * Fields are set before writing because writePacket reads the xid and flags from them, not
	 * from its arguments. This object is not reentrant, so callers must hold the connection lock.
	 */
	void executeXA(int token, Xid xid, int flags) throws SQLException, SQLIException {
		this.xaToken = token;
		this.xid = xid;
		this.xaFlags = flags;
		writePacket(token);
		writePacket(SQLITypes.SQ_EOT); // end of request
		submitRequest();
		processReply();
	}

	@Override
	public void writePacket(int t) throws SQLException, SQLIException {
		switch (t) {
		case 65:
		case 67:
		case 68:
		case 69:
		case 70:
		case 72: // Token, Subtoken
			writer.writeShort(t);
			writeXid();
			// The rmId field is set to 0 and never changed in this class.
			writer.writeInt(rmId); // resource manager id, always 0
			writer.writeInt(xaFlags); // The xa flag
            break;
		case 71: // recover
			writer.writeShort(t);
			// Recover sends the fixed value 10 in place of an xid.
			writer.writeInt(10);
			writer.writeInt(rmId); // resource manager id, always 0
			writer.writeInt(xaFlags); // The xa flag
            break;
		case 66:
		case 82:
			break;
		default:
			super.writePacket(t);
			break;
		}
	}

	
	@Override
	protected boolean processReplyToken(int tag) throws SQLException {
		try {
			switch (tag) {
			case SQLITypes.SQ_XASTATE: // xa status
				xaStatus = reader.readShort();
				if (xaToken == 71) { // Recover needs to read the Xids
					// For recover the status is the number of xids that follow; a negative status
					// is an error code, is kept in xaStatus, and no xids follow it.
					int numFound = xaStatus < 0 ? 0 : xaStatus;
					recoverXids = new RecoveredXid[numFound];
					for (int i = 0; i < numFound; i++) {
						int suppliedFormatID = reader.readInt();
						int suppliedGLength = reader.readInt();
						int suppliedBLength = reader.readInt();
						// The lengths are checked before the arrays are allocated, so a bad reply
						// cannot force a huge allocation or a negative skip.
						if (suppliedGLength < 0 || suppliedGLength > Xid.MAXGTRIDSIZE
								|| suppliedBLength < 0 || suppliedBLength > Xid.MAXBQUALSIZE) {
							throw new SQLException("Invalid xid length in recover reply: global="
									+ suppliedGLength + ", branch=" + suppliedBLength);
						}
						byte [] suppliedGlobalTxnId = new byte[suppliedGLength];
						byte [] suppliedBranchQualifer = new byte[suppliedBLength];
						reader.readBytes ( suppliedGlobalTxnId, 0, suppliedGLength );
						reader.readBytes ( suppliedBranchQualifer, 0, suppliedBLength );
						// Each xid takes a fixed 128 bytes after its lengths; MAXGTRIDSIZE plus
						// MAXBQUALSIZE is 64 + 64, so the skip is never negative.
						reader.skip(128 - suppliedGLength - suppliedBLength); // padding to 128 bytes
						recoverXids[i] = new RecoveredXid(suppliedFormatID, suppliedGlobalTxnId, suppliedBranchQualifer);
					}
				}
				return true;
			default:
				return super.processReplyToken(tag);
			}
		} catch (SQLIException e) {
			throw comm.exceptions.createSQLException(e);
		}
	}


	void writeXid() throws SQLIException {
		byte [] bytes;
		bytes = xid.getGlobalTransactionId();
		byte [] globalTxnId = bytes;
		bytes = xid.getBranchQualifier();
		byte [] branchQualifier = bytes;
		
		writer.writeInt(xid.getFormatId()); // The format-id
		writer.writeInt(globalTxnId.length); // length of global-txn
		writer.writeInt(branchQualifier.length); // length of branch-qualifier
		writer.writeBytes(globalTxnId);  // The  global-txn-id
		writer.writeBytes(branchQualifier); // The branch qualifier
		// This has no length check of its own; an Xid whose two parts exceed 128 bytes in total
		// would ask for negative padding.
		writer.writePadding((byte)0,  128 - globalTxnId.length - branchQualifier.length); // padding to 128 bytes
	}
}
