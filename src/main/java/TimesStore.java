/*
 * Keeps a usage count and a name in record 1 of a record store, encoded as an int followed by a
 * UTF string. load reads that record into the fields, append adds it as a new record, and save
 * overwrites record 1. This means record 1 must already exist, for example through append, before
 * setRecord in save can succeed. Any failure is rethrown as the same exception object.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TimesStore extends RecordStoreBase
{
	private String name = "TIMES";
	private int times = 1; 

	public TimesStore(final String recordStoreName)
	{
		super(recordStoreName);		
	}
	
	/**
	 * @param times the times to set
	 */
	public final void setTimes(final int times) {
		this.times = times;
	}

	/**
	 * @return the times
	 */
	public final int getTimes() {
		return times;
	}

	final void load()
	{		
		try {
			final byte[] record = this.getRecordStore().getRecord(1);
			final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
			
		    this.times  = dataInputStream.readInt();
		    this.name = dataInputStream.readUTF();
		} 
		catch (Throwable thrown) 
		{
			throw sneakyThrow(thrown);
		}
	}
	
	final void append()
	{		
		try {		
			// Twelve bytes fits the default payload: 4 for the int, plus 2 length bytes and 5
			// characters for "TIMES". The stream grows if the name is longer.
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(12);
			final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			
			dataOutputStream.writeInt(this.times);
			dataOutputStream.writeUTF(this.name);
			dataOutputStream.flush();
			dataOutputStream.close();
			
			final byte[] bytes = byteArrayOutputStream.toByteArray();
			this.getRecordStore().addRecord(bytes, 0, bytes.length);
		}
		catch (Throwable thrown) 
		{
			throw sneakyThrow(thrown);
		}
	}
	
	public final void save()
	{		
		try {		
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(12);
			final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			
			dataOutputStream.writeInt(this.times);
			dataOutputStream.writeUTF(this.name);
			dataOutputStream.flush();
			dataOutputStream.close();
			
			final byte[] bytes = byteArrayOutputStream.toByteArray();
			this.getRecordStore().setRecord(1, bytes, 0, bytes.length);
		}
		catch (Throwable thrown) 
		{
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any exception, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original exception object propagates
		// unchecked. Callers write throw sneakyThrow(...) only so the compiler sees that path end.
		throw (T) thrown;
	}
}
