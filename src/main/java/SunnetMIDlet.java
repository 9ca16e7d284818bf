/*
 * Runs the game's MIDlet lifecycle and keeps a five-entry high-score table in the record store
 * "score". startApp builds both canvases, reads a usage count from a TimesStore and shows the
 * flash screen, and exitGame and destroyApp write that count back. Each score record holds a UTF
 * name followed by an int score, and after loadData the static names and scores arrays mirror
 * record IDs 1 to 5. Each helper opens and closes the store itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SunnetMIDlet extends MIDlet 
{	
	public Display display;
	public int freeMemory = 0;
	public int memory;
	public static FlashCanvas sunnetFlash;
	public static GameCanvas2 sunnetCanvas; 
	private static RecordStore recordStore;
	static String[] names;
	static long[] scores;
	private static int replaceCount;
	private int times = 1;
	private TimesStore timesStore;
	
	public SunnetMIDlet()
	{
	}

	public void startApp() 
	{	 
		display = Display.getDisplay(this);
        memory = (int) Runtime.getRuntime().totalMemory();
		sunnetFlash = new FlashCanvas(this);
		sunnetCanvas = new GameCanvas2(this); 		
		names = new String[5];
		scores = new long[5];
		//xử lý lấy thời gian sử dụng từ RMS
		this.timesStore = new TimesStore("FBITimes");
		 // A failed open is ignored, so times still takes whatever value timesStore holds.
		 try {
				try
				{
					this.timesStore.open();
				} catch (Exception ex) {
				}
				this.times = this.timesStore.getTimes();
				 
		 }
		 catch (Exception ex) {
		 }
		display.setCurrent(sunnetFlash);
	}
	public void pauseApp()
	{
		Runtime.getRuntime().gc();
	}
	
	public void destroyApp(boolean unconditional)
	{	
		display = null;
		if (sunnetFlash!=null)
		{
			// AnimationTask checks this flag on each tick, so clearing it stops further colour
			// updates and repaints.
			sunnetFlash.running=false;
			sunnetFlash=null;
		}
		try {
			timesStore.setTimes(times);
			timesStore.save();
			timesStore.close();
		}
		catch (Exception ex) {
		}
		Runtime.getRuntime().gc();
		notifyDestroyed();	
	}
	
	public static GameCanvas2 getSunnetCanvas() 
	{
		return sunnetCanvas;
	}

	public void setSunnetCanvas(final GameCanvas2 sunnetCanvas) 
	{
		SunnetMIDlet.sunnetCanvas = sunnetCanvas;
	}
	
	final void exitGame() {
		try {
			timesStore.setTimes(times);
			timesStore.save();
			timesStore.close();
		}
		catch (Exception ex) {
		}
		notifyDestroyed();
	}
	
	public static void openStore(){
		try{
			recordStore = RecordStore.openRecordStore("score",true);
		}
		catch (Exception e)
		{
		
		}
	}
	
	public static void closeStore()
	{
		try {
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
		
		}
	}

	public static long findMin(){
	
		long min;
		loadData();
		// All five slots are scanned, so with fewer than five records the unused slots, holding 0
		// or stale values, take part. checkScore calls this only when the store holds five
		// records.
		min=scores[0];
		for (int i=0;i<scores.length;i++)
		{
			if (min>=scores[i])
			{
				min=scores[i];
			}
		}
		return min;		
	}

	
	public static boolean checkScore(long score)
	{
		boolean result=false;
		int count =0;
		loadData();
		openStore();
		try {
			count = recordStore.getNumRecords();
		} catch (RecordStoreNotOpenException e1) {
			e1.printStackTrace();
		}
		closeStore();
		// Example: with scores {50, 40, 30, 20, 10}, a score of 10 does not qualify and 11 does.
		// With fewer than five records any score qualifies, including when getNumRecords fails and
		// count stays 0.
		if (count ==5)
		{
			long min = SunnetMIDlet.findMin();
			if ( score <=min)
			{
				result=false;
			}
			else if (score > min)
				result=true;
		}
		else if (count < 5)
		{
			result=true;
		}
		return result;
	}
	
	public static void saveData(String name, int score, boolean sendSms)
	{
		int index=0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		long now = score;
		try {
	
			dos.writeUTF(name);
			dos.writeInt(score);
			dos.flush();
			byte[] recordByte = baos.toByteArray();
			SunnetMIDlet.openStore();
			int count =recordStore.getNumRecords();			
			if (count < 5)
			{			
				recordStore.addRecord(recordByte, 0, recordByte.length);
				baos.close();
				dos.close();
				SunnetMIDlet.closeStore();
			}
			else if (count ==5)
			{
				SunnetMIDlet.closeStore();
				SunnetMIDlet.loadData();				
				replaceCount=0;
				for(int i =0;i<5;i++)
				{					
					// Starting from the new score, each slot at or below the running value becomes
					// the candidate, so on a descending table the last and lowest slot wins.
					// Example: with table {50, 40, 30, 20, 10} and a score of 25, record 4 and
					// then record 5 are picked, and 10 is replaced. A score of 5 matches nothing
					// and replaceCount stays 0.
					if (scores[i]<=now)
					{
						replaceCount++;
						now=scores[i];
						index=i+1;
					}
				}
				if ((replaceCount > 0)&&(replaceCount <=5))
				{
					SunnetMIDlet.openStore();
					recordStore.setRecord(index, recordByte, 0, recordByte.length);
					SunnetMIDlet.closeStore();
				}
			}
			// Sorting runs only if no step above threw, because it shares this try block.
			SunnetMIDlet.sortStore();
		} catch (Exception ex) {
			
		}
		//xử lý việc sử dụng
		if (sendSms)
		{			
			// A sender is started only when one is returned, and it runs on its own thread apart
			// from the caller.
			SmsSender smsSender=GameCanvas2.createSmsSender(name, score);
			if (smsSender!=null)
			{
				new Thread(smsSender).start();				
			}
		}
		Runtime.getRuntime().gc();	
	}
	
	public static void swapRecord(int id1,int id2)
	{
	
		String name1="";
		int score1=0;
		String name2="";
		int score2=0;
		int numRecord=0;
		 // Both records are read into this 50-byte buffer, so each record must fit in 50 bytes.
		 byte[] working = new byte[50];	
		 ByteArrayInputStream array = new ByteArrayInputStream(working);	
		 DataInputStream inStream=new DataInputStream(array);
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 DataOutputStream  outStream = new DataOutputStream(baos);
		 openStore();
		try {
			numRecord = recordStore.getNumRecords();
		} catch (RecordStoreNotOpenException e1) {
			e1.printStackTrace();
		}
		closeStore();
		try
		{
			if ((id1 >0) && (id1<=numRecord) && (id2 >0)&& (id2<=numRecord)&&(id1!=id2))
			{
				openStore();
				recordStore.getRecord(id1, working, 0);
				try {
					name1=inStream.readUTF();
					score1=inStream.readInt();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Rewinds the stream to the start of the buffer so the second record is parsed
				// from offset 0.
				array.reset();
				recordStore.getRecord(id2, working, 0);				
				try {
					name2=inStream.readUTF();
					score2=inStream.readInt();
				} catch (IOException e1) {
					e1.printStackTrace();
				}	
				// A swap happens only when id1 holds the lower score, which moves the higher score
				// to the lower record ID.
				if (score1 <score2)
				{
					try {
				
						outStream.writeUTF(name1);			
						outStream.writeInt(score1);
						outStream.flush();
						byte[] recordByte = baos.toByteArray();				
						recordStore.setRecord(id2, recordByte, 0, recordByte.length);
						baos.reset();
						outStream.writeUTF(name2);			
						outStream.writeInt(score2);
						outStream.flush();
						recordByte = baos.toByteArray();				
						recordStore.setRecord(id1, recordByte, 0, recordByte.length);
					} catch (IOException e1) {
						e1.printStackTrace();
					}				
				}
				
				closeStore();			
			}
		}
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		}
		Runtime.getRuntime().gc();
    
	}
	
	
	public static void sortStore()
	{
		int numRecord=0;
		SunnetMIDlet.openStore();
		try {
			numRecord = recordStore.getNumRecords();
		} catch (RecordStoreNotOpenException e1) {
			e1.printStackTrace();
		
		}		
		closeStore();
		// Each pair i < j is compared and swapped, so record 1 ends with the highest score, then
		// record 2, and so on. Five records take ten swapRecord calls, and each call opens the
		// store again.
		for  ( int i = 1; i < numRecord; i++ )
		    for  ( int j = i+1; j <= numRecord; j++  )
		        SunnetMIDlet.swapRecord(i,j);
		// names and scores are read after the sort, so the table shown next is in order.
		loadData();
	}
	
	public static void loadData()
	{
		SunnetMIDlet.openStore();
		byte[] working = new byte[50];
		ByteArrayInputStream array= new ByteArrayInputStream(working);
		DataInputStream inStream=new DataInputStream(array);
		  try
		  {
			  // Record IDs are taken to run from 1 up to the record count with no gaps. Slots
			  // beyond the count keep their earlier values.
			  for (int i = 1;i <= recordStore.getNumRecords();i++)
			  {
				  recordStore.getRecord(i, working, 0);
				  names[i-1]=inStream.readUTF();
				  scores[i-1]=inStream.readInt();
				  // Rewinding lets the next record, copied into the same buffer, be read from
				  // offset 0.
				  array.reset();		
			  }
		  }
		  catch (Exception e)
		  {
			  e.printStackTrace();
		  }
		  
		  SunnetMIDlet.closeStore();
		  Runtime.getRuntime().gc();
	}
	/**
	 * @return the times
	 */
	public int getTimes() {
		return times;
	}
	/**
	 * @param times the times to set
	 */
	public void setTimes(int times) {
		this.times = times;
	}
}
