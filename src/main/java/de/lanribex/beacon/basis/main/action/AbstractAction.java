/*
 * Base holder for a configured action. Subclasses fill in the type through setType, and the
 * setters store id, module, document and resource lists, auto-close seconds and an optional
 * from/to time window as plain text. isActive decides from that window and the current clock
 * whether the action applies now. The window strings are parsed by ISO8601DateParser on every
 * call, so the answer can change between calls without any setter being used.
 */
package de.lanribex.beacon.basis.main.action;

import android.util.Log;

import de.lanribex.beacon.basis.utils.ISO8601DateParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AbstractAction {

    protected String id;
    protected String module;
    protected List<Integer> resources;
    protected List<Integer> regionIDs;
    protected List<Integer> documents;
    protected ActionType type;
    protected int autoCloseAfterSeconds;
    /**
     * Subclasses assign the type field here; getType only reads that field back.
     */
    protected abstract void setType();

    //time fields
    private String from;
    private String to;
    private boolean isActive;

    public final boolean checkIsActive(){
        return  false;
    }
      public final int getAutoCloseAfterSeconds() {
        return autoCloseAfterSeconds;
    }

    public final List<Integer> getDocumentIds() {
        return documents;
    }

    public String getId() {
        return id;
    }

    public final String getModule() {
        return module;
    }

    public final List<Integer> getRegionIds() {
        return regionIDs;
    }

    public final List<Integer> getResourceIds() {
        return resources;
    }

    public final ActionType getType() {
        return this.type;
    }

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    /**
     * Bounds are exclusive: with both ends set, the result is true only when now is strictly after
     * from and strictly before to, so a time equal to either end counts as inactive. A
     * ParseException from any branch is logged and makes the answer false instead of propagating.
     */
    public final boolean isActive() {
        // No window at all means the action is always active.
        if(this.from == null && this.to == null){
            return true;
        }
        // Only an end is given: returns true while now is still before it.
        if(this.from == null){
            try {
                Date endDate = ISO8601DateParser.parse(this.to);
                Date currentDate = Calendar.getInstance().getTime();
                if(currentDate.before(endDate)){
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return  false;
            }
        }
        // Only a start is given: returns true once now is past it.
        if(this.to == null){
            try {
                Date startDate = ISO8601DateParser.parse(this.from);
                Date currentDate = Calendar.getInstance().getTime();
                if(currentDate.after(startDate)){
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return  false;
            }
        }
        try {
            Date startDate  = ISO8601DateParser.parse(this.from);
            Date endDate = ISO8601DateParser.parse(this.to);
            Date currentDate = Calendar.getInstance().getTime();
            if(currentDate.after(startDate) && currentDate.before(endDate)){
                return true;
            }else{
                // Outside the window the three times are logged before returning false.
                Log.i("AbstractAction", currentDate.toString() + " Liegt nicht zwischen " + startDate.toString() + "  " + endDate.toString());
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return  false;
        }

    }

    public final void setAutoCloseAfterSeconds(final int nr) {
        this.autoCloseAfterSeconds = nr;
    }

    public final void setDocuments(final List<Integer> documents) {
        this.documents = documents;
    }

    /**
     * Stored as unparsed text; isActive parses it each time it is asked.
     */
    public final void setFrom(final String from) {
        this.from = from;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final void setModule(final String module) {
        this.module = module;
    }

    public final void setResources(final List<Integer> resources) {
        this.resources = resources;
    }

    public final void setTo(final String to) {
      this.to = to;
    }

    @Override
    public String toString() {
        return "AbstractAction [id=" + this.id + ", module=" + this.module + ", resources=" + this.resources
                + ", type=" + this.type + ", autoCloseAfterSeconds=" + this.autoCloseAfterSeconds + ", isActive=" + this.isActive
                + ", from=" + this.from + ", to=" + this.to + "]";
    }
}
