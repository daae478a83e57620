/*
 * Describes one language variant of a resource: its text or file path, type, title, modification
 * date, size and optional AR placement and chroma-key settings. buildLocalFileName derives the
 * on-device file name from the path, date and size, and setInternalFile switches the item from its
 * remote path to that local name once the file exists locally. The colour setters clamp to 0..255
 * and the rotation setters to -360..360; the other setters store values unchanged.
 */
package de.lanribex.beacon.basis.main.config;

public class ResourceItem {

    private final String language;
    private String textOrFile;
    private boolean internalFile = false;

    public ResourceItem(final String lang) {
        // The code is trimmed so padded input still matches in equalsIgnoreCase checks; a null
        // code throws here.
        this.language = lang.trim();
    }

    private ResourceItemType iType;
    private String modDate;
    private String title;
    private int size;

    // AR settings
    private float arPosX = 0f;
    private float arPosY = 0f;
    private float arPosZ = 0f;
    private float arRotX = 0f;
    private float arRotY = 0f;
    private float arRotZ = 0f;
    private float arScale = 0f;
    /**
     * Until setters change them, an item is image-triggered with zero placement, scale and
     * physical size and no chroma key.
     */
    private ArDetectionMode arDetectionMode = ArDetectionMode.IMAGE_TRIGGER;
    private boolean arUseChromaKey = false;
    private int arChromaRed = 0;
    private int arChromaGreen = 0;
    private int arChromaBlue = 0;
    private float arPhysWidth = 0f;
    private float arPhysHeight = 0;

	public boolean isArUseChromaKey() {
		return arUseChromaKey;
	}

	public void setArUseChromaKey(final boolean ar_use_chroma_key) {
        this.arUseChromaKey = ar_use_chroma_key;
	}

	public int getArChromaRed() {
		return arChromaRed;
	}

    public void setArChromaRed(final int r) {
        // Example: 300 becomes 255 and -5 becomes 0.
        this.arChromaRed = Math.min(255, Math.max(0, r));
	}

	public int getArChromaGreen() {
		return arChromaGreen;
	}

    public void setArChromaGreen(final int g) {
        this.arChromaGreen = Math.min(255, Math.max(0, g));
	}

	public int getArChromaBlue() {
		return arChromaBlue;
	}

    public void setArChromaBlue(final int b) {
        this.arChromaBlue = Math.min(255, Math.max(0, b));
	}

	public float getArPosX() {
		return arPosX;
	}

    public void setArPosX(final float d) {
        this.arPosX = d;
    }

    public float getArPosY() {
        return this.arPosY;
    }

    public void setArPosY(final float arPosY) {
		this.arPosY = arPosY;
	}

	public float getArPosZ() {
		return arPosZ;
	}

    public void setArPosZ(final float arPosZ) {
		this.arPosZ = arPosZ;
	}

	public float getArRotX() {
		return arRotX;
	}

	public void setArRotX(final float x) {
        // Clamps rather than wraps: 400 becomes 360, not 40.
        this.arRotX = Math.min(360, Math.max(-360, x));
	}

	public float getArRotY() {
		return arRotY;
	}

    public void setArRotY(final float y) {
        this.arRotY = Math.min(360, Math.max(-360, y));
	}

	public float getArRotZ() {
		return arRotZ;
	}

    public void setArRotZ(final float rotZ) {
        this.arRotZ = Math.min(360, Math.max(-360, rotZ));
	}

	public float getArScale() {
		return arScale;
	}

    public void setArScale(final float arScale) {
		this.arScale = arScale;
	}

	public float getArPhysWidth() {
		return arPhysWidth;
	}

    public void setArPhysWidth(final float arPhysWidth) {
		this.arPhysWidth = arPhysWidth;
	}

	public float getArPhysHeight() {
		return arPhysHeight;
	}

    public void setArPhysHeight(final float arPhysHeight) {
		this.arPhysHeight = arPhysHeight;
	}

	public ArDetectionMode getArDetectionMode() {
		return arDetectionMode;
	}

    public void setArDetectionMode(final ArDetectionMode arDetectionMode) {
		this.arDetectionMode = arDetectionMode;
	}

	/**
	 * Example: path media/x/song.mp3 with modDate m1 and size 42 gives an underscore, the hashCode
	 * of the string m142, then _song.mp3; a negative hash adds a minus sign. A new date or size
	 * yields a new name, so an older local copy is not picked up. For an internal item the text
	 * already holds that name, so only its last segment is returned.
	 */
	public final String buildLocalFileName() {
        if (isInternalFile()) {
            String name = this.getTextOrFile();
            return name.substring(name.lastIndexOf("/") + 1);
        }
        String file = this.getTextOrFile();
        // TODO Windows pathes?
        file = file.substring(file.lastIndexOf("/") + 1);
        return "_" + (this.getModDate() + this.getSize()).hashCode() + "_" + file;
    }

    public final ResourceItemType getiType() {
        return this.iType;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getModDate() {
        return this.modDate;
    }

    public int getSize() {
        return this.size;
    }

    public final String getTextOrFile() {
        return this.textOrFile;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isInternalFile() {
        return this.internalFile;
    }

    /**
     * Only the argument is compared case-insensitively; it is not trimmed.
     */
    public final boolean needsToBeDownloadedForLang(final java.lang.String l) {
        if (this.language.equalsIgnoreCase(l)) {
            return true;
        }
        return false;
    }

    /**
     * One-way: false, or true when already internal, changes nothing. The local name is built
     * before the flag is set, because with the flag set buildLocalFileName would return the bare
     * last path segment without the prefix.
     */
    public void setInternalFile(final boolean internalFile) {
        if (internalFile && !this.internalFile) {
            this.textOrFile = buildLocalFileName();
            this.internalFile = internalFile;
        }

    }

    public final void setItemType(final ResourceItemType itemType) {
        this.iType = itemType;
    }

    public void setModDate(final String modDate) {
        this.modDate = modDate;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public final void setTextOrFile(final String textOrFile) {
        this.textOrFile = textOrFile;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public final String toString() {
        return "ResourceItem [lang=" + this.language + ", textOrFile=" + this.textOrFile + ", iType=" + this.iType
                + ", title=" + this.title + "]";
    }
}
