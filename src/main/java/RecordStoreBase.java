/*
 * Opens or creates one named record store and picks between two subclass hooks by whether the
 * store already holds records. load() reads it and append() seeds a new store. Both hooks are
 * package-private, so subclasses must sit in the same package.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store that holds one record: open() reads it with load(), or writes it first with
 * append() when the store is new.
 */
public abstract class RecordStoreBase
{
	private final String recordStoreName;
	private RecordStore recordStore;

	public RecordStoreBase(final String recordStoreName)
	{
		this.recordStoreName = recordStoreName;
	}

	public final RecordStore getRecordStore()
	{
		return recordStore;
	}

	public final void open() throws RecordStoreException
	{
		// Passing true creates a missing store, so a first run goes to the append() branch.
		this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
		if (this.recordStore.getNumRecords() > 0)
		{
			this.load();
		}
		else
		{
			this.append();
		}
	}

	public final void close() throws RecordStoreException
	{
		// open() must have run first, since only it sets recordStore.
		this.recordStore.closeRecordStore();
	}

	abstract void load();

	abstract void append();
}
