/*
 * Command-line entry point that repairs the files in the directory named by the first argument.
 */
import be.rensavo.main.util.RepairFileService;

import java.io.File;
import java.io.IOException;

public class RepairDirectory {

    public static void main(String[] args) throws IOException {
        new RepairFileService().tryToRepairFilesInDirectory(new File(args[0]));
    }

}
