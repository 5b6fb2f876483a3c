package com.aldavio.plugin.applicationproperties;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File chooser that enforces the ".csv" extension on open and save.
 */
class CSVFileChooser extends JFileChooser {

    /**
     * A custom implementation that checks for the validity of the selected file.
     * This method ensures that a user will not be able to choose a file that is not valid.
     * A valid file is one that has a ".csv" extension.
     */
    public void approveSelection() {

        // The override below has already appended ".csv" to a non-existing name, so typing
        // "report" is checked as "report.csv".
        File selectedFile = getSelectedFile();

        if (null!=selectedFile && !selectedFile.isDirectory()) {
            
            if (getDialogType() == SAVE_DIALOG) {
                
                // A new file in the save dialog goes straight to the default handling.
                if (selectedFile.exists()) {
                    
                    if (!ApplicationPropertiesUtil.isCsvFile(selectedFile)) {
                        displayError("Save file", "Invalid File: " + selectedFile.getAbsolutePath() + ".\nPlease choose a CSV file.");
                        return;
                    } else {
                        int response = JOptionPane.showConfirmDialog(this, "'" + selectedFile.getAbsolutePath() + 
                                        "' already exists.\n Do you want to replace it?", "Ovewrite file", 
                                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        
                        // Yes falls through to the default save. No or closing the prompt leaves
                        // the chooser open.
                        if (JOptionPane.YES_OPTION == response) { // if yes, then overwrite. So let the default implementation take over
                            ;// don't return here. So that the default implementation is used to save the file.
                        } else {
                            return;
                        }
                    }
                }
            } else if (getDialogType() == OPEN_DIALOG) {

                // An open request for a missing "data" therefore reports "data.csv" as missing.
                if (!selectedFile.exists()) {
                    displayError("Open file", "File: " + selectedFile.getAbsolutePath() + " does not exist.");
                    return;
                } else if (!ApplicationPropertiesUtil.isCsvFile(selectedFile)) {
                    displayError("Open file", "Invalid File: " + selectedFile.getAbsolutePath() + ".\nPlease choose a CSV file.");
                    return;
                }
            }
        }

        // use the default implementation for any other cases.
        super.approveSelection();
    }

    /**
     * Get the file selected by the user.
     * If the selected file does not exist and lacks the ".csv" extension, the extension is appended
     * and the resulting file becomes the selected file.
     * @see JFileChooser#getSelectedFile()
     */
    public File getSelectedFile() 
    {
        File f = super.getSelectedFile();
        if (null!=f && !f.isDirectory() && !f.exists() && !f.getAbsolutePath().endsWith(Constants.CSV_FILE_EXTENSION)) {
            File csvFile = new File(f.getAbsolutePath() +".csv");
            // Stored back, so later calls see a name that already ends in ".csv" and nothing is
            // appended twice.
            setSelectedFile(csvFile);
            return csvFile;
        } else {
            return f;
        }
    }

    /*
     * * Displays a question to the user and returns the input that user gave.
     * * @param msg
     * * @return
     */
    private int displayQuestion(String title, String msg) {
        return JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /*
     * * Displays an error to the user
     * * @param msg
     */
    private void displayError(String title, String msg) {
        JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
    }
}
