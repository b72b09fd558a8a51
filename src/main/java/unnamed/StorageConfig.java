package unnamed;

/**
 * Where saved images go: this folder under external storage.
 */
public class StorageConfig {

    public static final String folderName = "CreativeEditing";
}
