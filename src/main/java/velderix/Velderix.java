/*
 * Walks a folder tree for ".phs" files, reads each line of them as a start time, a stop time and a
 * phoneme label, and totals per phoneme how often it occurs and its summed duration. The main
 * method passes the root folder to process, which gathers paths with getAllFiles and parses each
 * file with readPhs. Results are printed as tab-separated phoneme, count and total duration lines,
 * sorted by phoneme.
 */
package velderix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Velderix {
    
    /**
     * @param args the command line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws IOException {
        if(args.length == 0){
            displayHelp();
        } else {
            process(args[0]);
        }
    }
    
    /**
     * Recurses into every subdirectory; a directory whose own name ends in ".phs" is both added to
     * the list and descended into.
     */
    static List<String> getAllFiles(String path){
        List<String> tmp = new ArrayList<String>();
        
	File[] faFiles = new File(path).listFiles();
	// missing or unreadable directory
	if(faFiles == null){
            return tmp;
	}
	for(File file: faFiles){
            if(file.getName().endsWith(".phs")){
                tmp.add(file.getAbsolutePath());
            }
            if (file.isDirectory()) {
                tmp.addAll(getAllFiles(file.getAbsolutePath()));
            }
	}
        
        return tmp;
    }
    
    
    private static void displayHelp() {
        System.out.println("Usage:\nvelderix.jar <root_folder>");
    }
    
    static class PhoneInfo {
        int duration;
        String phoneme;
    }

    private static void process(String arg) throws IOException {
        List<String> files = getAllFiles(arg);
        
        // TreeMap keeps the phonemes sorted for output; both maps always receive the same keys, so
        // the lookups in the print loop find a value.
        Map<String, Integer> phonemeCount   = new TreeMap<String, Integer>();
        Map<String, Integer> phonemeLength  = new TreeMap<String, Integer>();
        
        for(int i = 0; i < files.size(); i++){
            PhoneInfo[] piList = readPhs(files.get(i));
            
            for(int zz = 0; zz < piList.length; zz++){
                // The first sighting seeds the count with 1 and the length with that duration;
                // later ones add, so durations 5 and 7 give count 2 and length 12.
                if(!phonemeCount.containsKey(piList[zz].phoneme)){
                    phonemeCount.put(piList[zz].phoneme, 1);
                    phonemeLength.put(piList[zz].phoneme, piList[zz].duration);
                } else {
                    phonemeCount.put(piList[zz].phoneme, phonemeCount.get(piList[zz].phoneme) + 1);
                    phonemeLength.put(piList[zz].phoneme, phonemeLength.get(piList[zz].phoneme) + piList[zz].duration);                    
                }
            }
        }
        
        for(String phon: phonemeCount.keySet()){
            int count       = phonemeCount.get(phon);
            int duration    = phonemeLength.get(phon);
            
            System.out.println(phon + "\t" + count + "\t" + duration);
        }

    }

    private static PhoneInfo[] readPhs(String path) throws IOException {
        List<PhoneInfo> tmp = new ArrayList<PhoneInfo>();
        
        BufferedReader br = new BufferedReader(new FileReader(path));
        try {
            String line;
            while((line = br.readLine()) != null){
                // Fields must be separated by single spaces; fewer than three fields throws
                // ArrayIndexOutOfBoundsException and a non-numeric time throws
                // NumberFormatException.
                String[] parts = line.split(" ");
            
                PhoneInfo pi = new PhoneInfo();
                pi.phoneme = parts[2];
            
                // Each endpoint is truncated before subtracting, so start 12345678 and stop
                // 12400000 become 1234 and 1240, giving duration 6.
                int start = (int) (Long.parseLong(parts[0]) / 10000);
                int stop  = (int) (Long.parseLong(parts[1]) / 10000);
            
                pi.duration = stop - start;
            
                tmp.add(pi);
            }
        } finally {
            // Closing in finally releases the file even when a line fails to parse.
            br.close();
        }
        
        return tmp.toArray(new PhoneInfo[0]);
    }
    
}
