/*
 * Parcelable memo list row whose public fields hold one memo's text, flags, time and place. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them, so the
 * two must change together.
 */
package my.frank.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ListItemMemo implements Parcelable 
{
	public int		sortOrder;
	public String 	title;
	public String	content;
	public String	category;
	public boolean  done;
	public boolean  starred;
	public long  	timestamp;
	public String  	location;
	public boolean pinned	= false;
	public boolean	archived = false;	// 보관 되었나?
	/** Marked in the memo list's selection mode; not written to the parcel. */
	public boolean selected = false;
	/** The row flashes when next bound, as after a jump to it; not written to the parcel. */
	public boolean animationPlaying = false;


	@Override
	public int describeContents() 
	{
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt( sortOrder );
		dest.writeString( title );
		dest.writeString( content );
		dest.writeString( category );
		// Each boolean goes out as one byte, 1 or 0, and is read back as true for any nonzero
		// byte.
		dest.writeByte( (byte)( done ? 1 : 0 ) );		// boolean to byte
		dest.writeByte( (byte)( starred ? 1 : 0 ) );
		dest.writeByte( (byte)( pinned ? 1 : 0 ) );
		dest.writeByte( (byte)( archived ? 1 : 0 ) );
		// Wire order: int, three strings, four flag bytes, long, string; reading any field out of
		// this order shifts every later value.
		dest.writeLong( this.timestamp );
		dest.writeString( this.location );
	}


 
    public static final Parcelable.Creator<ListItemMemo> CREATOR =
        new Parcelable.Creator<ListItemMemo>() {
            public ListItemMemo createFromParcel(Parcel in)
            {
                return new ListItemMemo( in );
            }

            public ListItemMemo[] newArray(int size)
            {
                return new ListItemMemo[size];
            }
        };
 
    /**
     * pinned and archived are not parameters, so they stay false until the fields are set.
     */
    public ListItemMemo( int sortOrder, String title, String content, String category, boolean done, boolean starred, long timestamp, String location )
	{
		this.sortOrder		= sortOrder;
		this.title			= title;
		this.content		= content;
		this.category		= category;
		this.done			= done;
		this.starred		= starred;
		this.timestamp  	= timestamp;
		this.location   	= location;
	}
 
    /**
     * Null strings survive the round trip, because Parcel writes and reads a null marker for them.
     */
    private ListItemMemo(Parcel in)
	{
		this.sortOrder		= in.readInt();
		this.title			= in.readString();
		this.content		= in.readString();
		this.category		= in.readString();
		this.done 			= in.readByte() != 0;
		this.starred		= in.readByte() != 0;
		this.pinned			= in.readByte() != 0;
		this.archived		= in.readByte() != 0;
		this.timestamp  	= in.readLong();
		this.location   	= in.readString();
    }
}
