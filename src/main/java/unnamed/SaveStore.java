/*
 * Keeps byte arrays in the record store named snake, one per record id, and opening with true
 * creates the store on first use. Errors are printed and swallowed, so save cannot report failure
 * and load answers null for any problem.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class SaveStore 
{
	private static final void writeRecord(byte[] data, String recordName, int recordId) 
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(recordName, true);
			
			// addRecord hands out record ids in sequence starting at 1. When the store already
			// holds recordId records, the existing record is overwritten instead.
			if (store.getNumRecords() < recordId) 
			{
				// pad missing records so the new one lands on recordId
				for (int i = 1; i < recordId; i++) 
				{
					byte[] bs = null;
					try 
					{
						bs = store.getRecord(i);
					} 
					catch (Exception e) 
					{
						bs = null;
					}
					
					if (bs == null) store.addRecord(new byte[]{0}, 0, 1);
				}
				
				store.addRecord(data, 0, data.length);
			} 
			else 
			{
				store.setRecord(recordId, data, 0, data.length);
			}
			
			store.closeRecordStore();
			store = null;
		}
		catch(Exception e)
		{
			try 
			{
				if(store != null) store.closeRecordStore();
				e.printStackTrace();
			}
			catch (Exception e2) 
			{
				e2.printStackTrace();
			}
		}
	}
	
	private static final byte[] readRecord(String recordName, int recordId) 
	{
		RecordStore store = null;
		try 
		{
			store = RecordStore.openRecordStore(recordName, true);
			String[] names = RecordStore.listRecordStores();
			if (names == null && store.getNumRecords() < recordId) return null;
			
			byte[] bs = null;
			try 
			{
				bs = store.getRecord(recordId);
			} 
			catch (Exception e) 
			{
				bs = null;
			}
			
			store.closeRecordStore();
			if (bs == null) return null;

			// single-byte records are padding placeholders
			if (bs.length != 1) return bs;

			// So a saved payload of exactly one byte also reads back as null.
			return null;
		} 
		catch (Exception e) 
		{
			try 
			{
				e.printStackTrace();
			} 
			catch (Exception e2) 
			{
				e2.printStackTrace();
			}
			
		}
		
		return null;
	}
	
	public static final void save(byte[] data, int recordId) 
	{
		try
		{
			writeRecord(data, "snake", recordId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static final byte[] load(int recordId) 
	{
		try 
		{
			return readRecord("snake", recordId);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
}
