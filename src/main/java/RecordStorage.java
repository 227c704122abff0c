/*
 * Serializes values into a single record, ID 1, of one RMS record store, with all state held in
 * static fields. A caller opens for reading or writing, calls the matching read or write methods
 * in the order the values were written, then calls close, which stores the write buffer or
 * releases the read stream. Read and write errors are printed, and reads then return null, 0 or
 * false. loadValue wraps one such read session.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{
	private static RecordStore rs;
	private static DataInputStream dis;
	private static ByteArrayOutputStream baos;
	private static DataOutputStream dos;
	private static byte[] data;
	/**
	 * Set by open and checked by close to decide between storing the buffer and just closing the
	 * input stream.
	 */
	private static boolean isRead;

	public static void open(boolean isRead)
	{
		openStore();
		RecordStorage.isRead = isRead;
		if (isRead)
		{
			// Null when record 1 does not exist yet; no input stream is created then, and getSize
			// reports 0.
			data = readRecord();
			if (data != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
			}
		}
		else
		{
			// 50 is only the starting capacity, and the buffer grows as values are written.
			baos = new ByteArrayOutputStream(50);
			dos = new DataOutputStream(baos);
		}
	}

	public static int getSize()
	{
		return (data == null) ? 0 : data.length;
	}

	public static String readString()
	{
		try
		{
			return dis.readUTF();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static void writeString(String stringVal)
	{
		try
		{
			dos.writeUTF(stringVal);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static int readInt()
	{
		try
		{
			return dis.readInt();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public static void writeInt(int intVal)
	{
		try
		{
			dos.writeInt(intVal);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static boolean readBoolean()
	{
		try
		{
			return dis.readBoolean();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static void writeBoolean(boolean booleanVal)
	{
		try
		{
			dos.writeBoolean(booleanVal);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void close()
	{
		try
		{
			if (!isRead)
			{
				try
				{
					data = baos.toByteArray();
					// If the store has no record 1, setRecord throws InvalidRecordIDException and
					// the bytes are added instead; in RMS the first record added to a store gets
					// ID 1, so later sessions find it there.
					rs.setRecord(1, data, 0, data.length);
				}
				catch (InvalidRecordIDException e)
				{
					rs.addRecord(data, 0, data.length);
				}
				dos.close();
				baos.close();
			}
			else
			{
				if (dis != null)
				{
					dis.close();
				}
			}
			rs.closeRecordStore();
			// Clearing rs makes the next open call reopen the closed store through openStore.
			data = null;
			dos = null;
			baos = null;
			dis = null;
			rs = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static byte[] readRecord()
	{
		openStore();
		byte[] inputByte = null;
		try
		{
			inputByte = rs.getRecord(1);
		}
		catch (RecordStoreException e)
		{
			// no record stored yet
		}
		return inputByte;
	}

	private static void openStore()
	{
		if (rs == null)
		{
			try
			{
				// The true argument creates the store if it does not exist.
				rs = RecordStore.openRecordStore("inode_mingzhu", true);
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Falls back to 1 when the record holds fewer than 5 bytes, because a boolean (1 byte)
	 * followed by an int (4 bytes) needs exactly 5; an empty or absent record also yields 1.
	 */
	public static int loadValue()
	{
		int value = 1;
		RecordStorage.open(true);
		if (RecordStorage.getSize() >= 5)
		{
			// the leading flag is skipped
			RecordStorage.readBoolean();
			value = RecordStorage.readInt();
		}
		RecordStorage.close();
		return value;
	}
}
