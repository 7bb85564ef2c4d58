/*
 * Builds, for each card file, the read_binary commands needed to fetch it in chunks of at most 255
 * bytes. arrayFE holds each file's hex identifier and decimal length, and setSize may change that
 * length. makeTable turns every row into an arrayRead row made of the identifier, the length, and
 * one triple per chunk: offset high byte, offset low byte and chunk length, all as lowercase hex.
 * afficheTable logs arrayRead and needs makeTable to have run first.
 */
package transpo.system.jsmartcard;

public class CompanyCardStructure {

    // Table des fichiers suivi d'une sous table de u / l / le pour chaque commande de read_binary. 
    // nombre de commande / fichier = longeur/255+1
    public String[][] arrayFE={{"0002","25"},{"0005","8"},{"0501","5"},{"C100","194"},{"C108","194"},{"050D","23922"},{"0520","139"}};
    /**
     * Filled only by makeTable, and null until then.
     */
    public String arrayRead[][];
    
    /**
     * Matches the identifier exactly, e.g. "050D", and returns false without changes when no row
     * has it; only later makeTable calls see the new length.
     */
    public boolean setSize(String fichier, int size)
    {
        for (int x = 0; x < arrayFE.length; x++){
            if (arrayFE[x][0].equals(fichier)){
                transpo.system.TimsLogger.verbose(arrayFE[x][0]+" => "+size);
                arrayFE[x][1] = String.valueOf(size);
                return true;
            }
        }
        return false;
    }

    public void makeTable()
    {
        String hupper,hlower,le;
        // taille max d'un Read_Binary
        int nbytes=255;
        // nombre de fichier
        int nbFiles = arrayFE.length;
        arrayRead = new String[nbFiles][];
        // Pour chaque fichier du system on fait la sous table
        for (int i=0;i < arrayFE.length;i++) {
            // taille de la sous table : 2 champs (fichier, longueur) + 3 champs par Read_Binary
            int taille=((Integer.parseInt(arrayFE[i][1]))/nbytes+1)*3+2;
            arrayRead[i]=new String[taille];        
            arrayRead[i][0]=new String(arrayFE[i][0]);
            // pour chaque fichier on cree la sous table
            for (int j=1;j < arrayFE[i].length;j++) {
                                
                arrayRead[i][j]=new String(arrayFE[i][j]);
                int length=Integer.parseInt(arrayFE[i][j++]);
                int wholeAmount=length/nbytes;
                int remainder=length%nbytes;
                for (int l=0;l<wholeAmount;l++) {
                    // Chunk l starts at l*255, split into two bytes; chunk 2 starts at 510, giving
                    // "01" and "fe".
                    int upper = l*nbytes>>8;
                    int lower = l*nbytes&0x00FF;
                    hupper=Integer.toHexString(upper);
                    if(hupper.length()==1) hupper="0"+hupper;
                    hlower=Integer.toHexString(lower);
                    if(hlower.length()==1) hlower="0"+hlower;
                    le=Integer.toHexString(nbytes);
                    if(le.length()==1) le="0"+le;
                    arrayRead[i][j++]=new String(hupper);
                    arrayRead[i][j++]=new String(hlower);
                    arrayRead[i][j++]=new String(le);
                } 
                // Reads the final partial chunk: 23922 bytes make 93 full chunks plus 207, read
                // from offset 23715 ("5c","a3") with length "cf".
                if (remainder != 0) {
                    int upper = wholeAmount*nbytes>>8;
                    int lower = wholeAmount*nbytes&0x00FF;                    
                    hupper=Integer.toHexString(upper);
                    if(hupper.length()==1) hupper="0"+hupper;
                    hlower=Integer.toHexString(lower);
                    if(hlower.length()==1) hlower="0"+hlower;
                    le=Integer.toHexString(remainder);
                    if(le.length()==1) le="0"+le;
                    arrayRead[i][j++]=hupper;
                    arrayRead[i][j++]=hlower;
                    arrayRead[i][j++]=le;                            
                }
            } 
        }
    }
    public void afficheTable()
    {
        for(int z=0;z< arrayRead.length;z++)
        {
            transpo.system.TimsLogger.debug("["+z+"]");                             
            for(int y=0;y< arrayRead[z].length;y++)
            {
                transpo.system.TimsLogger.debug(" ["+y+"] "+arrayRead[z][y]);         
            }
            transpo.system.TimsLogger.debug("\n");         
        }  
    }
}
