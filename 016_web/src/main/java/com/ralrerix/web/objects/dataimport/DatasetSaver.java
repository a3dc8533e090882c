package com.ralrerix.web.objects.dataimport;

/**
 * What saving a cube instance as a dataset needs: the instance, the folder to save in (empty for
 * the default folder), the name and description of the dataset and how it is saved.
 */
public class DatasetSaver {

    /**
     * How the dataset is saved, as the server's save flags.
     */
    public static final class SaveMode {

        private final int value;

        public SaveMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final String instanceId;

    private final String folderId;

    private final String name;

    private final String description;

    private final SaveMode saveMode;

    public DatasetSaver(String instanceId, String folderId, String name, String description, SaveMode saveMode) {
        this.instanceId = instanceId;
        this.folderId = folderId;
        this.name = name;
        this.description = description;
        this.saveMode = saveMode;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public SaveMode getSaveMode() {
        return saveMode;
    }
}
