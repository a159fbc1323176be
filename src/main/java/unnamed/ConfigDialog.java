/*
 * Shows a modal settings dialog for the Arpenter application and writes the chosen values back
 * into its settings when confirmed. The constructor builds every control from the current settings
 * in buildLayout, which ends by showing the dialog. Because the dialog is modal, the constructor
 * returns only once the user has closed it, and the caller can then read result. actionPerformed
 * handles all buttons: OK copies every control into arpenter.settings and saves them through
 * Settings.saveConfig, Cancel just closes, and each "..." button fills one directory field from a
 * chooser. The look-and-feel arrays and languageCodes are filled during layout and later indexed
 * by the combo selections, so their order must match the combos.
 */
package unnamed;

import com.l2fprod.common.swing.JDirectoryChooser;
import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

public class ConfigDialog extends JDialog implements ActionListener
{
    // 0 when confirmed with OK, 1 when cancelled
    public int result = 1;

    public Arpenter arpenter;

    public JComboBox lookAndFeelCombo;
    public JComboBox languageCombo;
    public JCheckBox maximizeCheck;
    public JCheckBox shapeChoiceCheck;
    /**
     * Each field starts from the matching dir.* setting and is saved back under that same key on
     * OK.
     */
    public JTextField agiDirField, exportDirField, importDirField, shpDirField, rasterDirField;
    public JComboBox timeZoneCombo;

    /**
     * lookAndFeelNames and lookAndFeelClasses are parallel arrays: combo entry i shows the name of
     * the class stored at lookAndFeelClasses[i].
     */
    public String lookAndFeelNames[];
    public String lookAndFeelClasses[];
    /**
     * Combo index that was selected when the dialog opened; OK switches the live look and feel
     * only when the selection differs from it.
     */
    public int initialLookAndFeelIndex;
    /**
     * Locale codes in the same order as languageCombo's entries, so the selected index maps
     * straight to the code saved on OK.
     */
    public String languageCodes[];

    public ConfigDialog(Arpenter target)
    {
        // Modal dialog owned by the main frame, with its title taken from the resource strings.
        super(target.frame, target.strings.getString("dialog.config.title"), true);
        arpenter = target;
        // Blocks here until the dialog is closed, because buildLayout ends with show() on a modal
        // dialog.
        buildLayout();
    }

    public void buildLayout()
    {
        JPanel content = new JPanel(new GridBagLayout());
        Border margin = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        // An empty margin outside an etched line and another inside it, giving 10 pixels of
        // padding on each side of the frame line.
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(margin, BorderFactory.createEtchedBorder()), margin));
        getContentPane().add(content, BorderLayout.CENTER);

        // Stays 0 when the saved language matches none of the locale codes, so the first entry is
        // preselected.
        int currentLanguage = 0;
        languageCodes = Messages.listLocaleFiles();
        String[] languageLabels = new String[languageCodes.length];
        for (int i = 0; i < languageLabels.length; i++)
        {
            // The combo shows the first value read from each locale's file, while the code itself
            // is kept in languageCodes for saving.
            languageLabels[i] = Messages.readFirstValue(languageCodes[i]);
            if (languageCodes[i].equals(arpenter.getSetting("language")))
                currentLanguage = i;
        }
        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.config.language")), 1, 0, 0, 3, 0, 0);
        languageCombo = new JComboBox(languageLabels);
        languageCombo.setSelectedIndex(currentLanguage);
        AppUtil.addGridBagComponentDefault(content, languageCombo, 1, 0, 0, 4, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JSeparator(SwingConstants.HORIZONTAL), 1, 4, 0, 4, 0, 0);
        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.config.look&feel")), 1, 0, 0, 4, 0, 0);
        // Must run before the combo is built, since the combo takes its entries from
        // lookAndFeelNames.
        loadLookAndFeels();
        lookAndFeelCombo = new JComboBox(lookAndFeelNames);
        // Needs lookAndFeelCombo to exist already, because it selects the active look and feel in
        // it and records that index.
        selectCurrentLookAndFeel();
        AppUtil.addGridBagComponentDefault(content, lookAndFeelCombo, 1, 0, 0, 6, 0, 0);
        maximizeCheck = new JCheckBox(arpenter.strings.getString("dialog.config.maximize"));
        maximizeCheck.setSelected(arpenter.getSetting("maximize").equals("true"));
        AppUtil.addGridBagComponentDefault(content, maximizeCheck, 1, 0, 0, 6, 0, 0);
        shapeChoiceCheck = new JCheckBox(arpenter.strings.getString("dialog.config.shapeChoice"));
        shapeChoiceCheck.setSelected(arpenter.getSetting("shapeChoice").equals("true"));
        AppUtil.addGridBagComponentDefault(content, shapeChoiceCheck, 1, 0, 0, 6, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JSeparator(SwingConstants.HORIZONTAL), 1, 4, 0, 4, 0, 0);
        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getStringOrDefault("dialog.config.timezone", "Fuseau horaire (pour affichage des heures GMT) :")), 1, 0, 0, 3, 0, 0);
        // Europe/Paris is used when no timezone setting exists, and it then becomes the entry that
        // gets preselected.
        String currentTimeZoneID = arpenter.getSetting("timezone", "Europe/Paris");
        Date currentDate = new Date();
        String[] timeZoneIDs = TimeZone.getAvailableIDs();
        String[] timeZoneLabels = new String[timeZoneIDs.length];
        int currentTimeZoneIndex = 0;
        for (int i = 0; i < timeZoneIDs.length; i++)
        {
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneIDs[i]);
            // The short name follows daylight saving at the current moment, while the numeric
            // offset below is the raw standard offset, which ignores daylight saving.
            String name = timeZone.getDisplayName(timeZone.inDaylightTime(currentDate), TimeZone.SHORT);
            int offset = timeZone.getRawOffset();
            // Integer division truncates toward zero and the minutes are taken as an absolute
            // value. So -12600000 ms gives -3 and 30, shown as GMT-3:30, and 19800000 ms gives
            // GMT+5:30. The plus sign is added only for positive offsets, so an offset of zero
            // shows as GMT0:0.
            int offsetHours = offset / (1000 * 60 * 60);
            int offsetMinutes = (Math.abs(offset / 60000)) % 60;
            timeZoneLabels[i] = timeZone.getID() + " " + name + " - GMT" + (offset > 0 ? "+" : "") + offsetHours + ":" + offsetMinutes;
            if (timeZone.getID().equals(currentTimeZoneID))
                currentTimeZoneIndex = i;
        }
        // Labels keep the order of TimeZone.getAvailableIDs(), and OK relies on that order to map
        // the selected index back to an ID.
        timeZoneCombo = new JComboBox(timeZoneLabels);
        timeZoneCombo.setSelectedIndex(currentTimeZoneIndex);
        AppUtil.addGridBagComponentDefault(content, timeZoneCombo, 1, 0, 0, 4, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JSeparator(SwingConstants.HORIZONTAL), 1, 4, 0, 4, 0, 0);
        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.config.default-dir.agi")), 1, 0, 0, 4, 0, 0);
        agiDirField = new JTextField(""+arpenter.getSetting("dir.agi"), 50);
        AppUtil.addGridBagComponentDefault(content, agiDirField, 1, 0, 0, 6, 4, -1);
        JButton agiDirButton = new JButton("...");
        // The action command equals the field's setting key, so actionPerformed can route the
        // chooser result by its dir. prefix.
        agiDirButton.setActionCommand("dir.agi");
        agiDirButton.addActionListener(this);
        AppUtil.addGridBagComponentDefault(content, agiDirButton, 0, 0, 0, 6, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.config.default-dir.export")), 1, 0, 0, 4, 0, 0);
        exportDirField = new JTextField(""+arpenter.getSetting("dir.export"), 50);
        AppUtil.addGridBagComponentDefault(content, exportDirField, 1, 0, 0, 6, 4, -1);
        JButton exportDirButton = new JButton("...");
        exportDirButton.setActionCommand("dir.export");
        exportDirButton.addActionListener(this);
        AppUtil.addGridBagComponentDefault(content, exportDirButton, 0, 0, 0, 6, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.config.default-dir.import")), 1, 0, 0, 4, 0, 0);
        importDirField = new JTextField(""+arpenter.getSetting("dir.import"), 50);
        AppUtil.addGridBagComponentDefault(content, importDirField, 1, 0, 0, 6, 4, -1);
        JButton importDirButton = new JButton("...");
        importDirButton.setActionCommand("dir.import");
        importDirButton.addActionListener(this);
        AppUtil.addGridBagComponentDefault(content, importDirButton, 0, 0, 0, 6, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.config.default-dir.shp")), 1, 0, 0, 4, 0, 0);
        shpDirField = new JTextField(""+arpenter.getSetting("dir.shp"), 50);
        AppUtil.addGridBagComponentDefault(content, shpDirField, 1, 0, 0, 6, 4, -1);
        JButton shpDirButton = new JButton("...");
        shpDirButton.setActionCommand("dir.shp");
        shpDirButton.addActionListener(this);
        AppUtil.addGridBagComponentDefault(content, shpDirButton, 0, 0, 0, 6, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.config.default-dir.raster")), 1, 0, 0, 4, 0, 0);
        rasterDirField = new JTextField(""+arpenter.getSetting("dir.raster"), 50);
        AppUtil.addGridBagComponentDefault(content, rasterDirField, 1, 0, 0, 6, 4, -1);
        JButton rasterDirButton = new JButton("...");
        rasterDirButton.setActionCommand("dir.raster");
        rasterDirButton.addActionListener(this);
        AppUtil.addGridBagComponentDefault(content, rasterDirButton, 0, 0, 0, 6, 0, 0);

        JPanel buttonPanel = new JPanel(new java.awt.GridLayout(1, 2, 4, 4));
        AppUtil.addGridBagComponentDefault(content, buttonPanel, 1, 0, 0, 0, 0, 0);
        JButton okButton = new JButton(arpenter.strings.getString("dialog.config.ok"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        // Pressing Enter in any field triggers OK.
        getRootPane().setDefaultButton(okButton);
        JButton cancelButton = new JButton(arpenter.strings.getString("dialog.config.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        // Sizes the dialog to its contents before centering, so centerWindow works with the final
        // size.
        pack();
        AppUtil.centerWindow(this);
        // Modal show(): execution stays here until actionPerformed calls dispose() or the window
        // is closed. Closing the window leaves result at its initial 1.
        show();
    }

    // installed look and feels followed by a fixed list of third-party ones
    private void loadLookAndFeels()
    {
        UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();

        // Six slots are reserved after the installed entries for the fixed third-party classes.
        // For example, with 4 installed look and feels the arrays hold 10 entries and Kunststoff
        // sits at index 4.
        lookAndFeelNames = new String[installedLookAndFeels.length + 6];
        lookAndFeelClasses = new String[installedLookAndFeels.length + 6];
        for (int i = 0; i < installedLookAndFeels.length; i++)
        {
            lookAndFeelNames[i] = installedLookAndFeels[i].getName();
            lookAndFeelClasses[i] = installedLookAndFeels[i].getClassName();
        }
        lookAndFeelNames[installedLookAndFeels.length] = "Kunststoff";
        lookAndFeelClasses[installedLookAndFeels.length] = "com.incors.plaf.kunststoff.KunststoffLookAndFeel";
        lookAndFeelNames[installedLookAndFeels.length + 1] = "Metouia";
        lookAndFeelClasses[installedLookAndFeels.length + 1] = "net.sourceforge.mlf.metouia.MetouiaLookAndFeel";
        lookAndFeelNames[installedLookAndFeels.length + 2] = "Plastic";
        lookAndFeelClasses[installedLookAndFeels.length + 2] = "com.jgoodies.plaf.plastic.PlasticXPLookAndFeel";
        lookAndFeelNames[installedLookAndFeels.length + 3] = "Office 2003 (Windows)";
        lookAndFeelClasses[installedLookAndFeels.length + 3] = "org.fife.plaf.Office2003.Office2003LookAndFeel";
        lookAndFeelNames[installedLookAndFeels.length + 4] = "Office XP (Windows)";
        lookAndFeelClasses[installedLookAndFeels.length + 4] = "org.fife.plaf.OfficeXP.OfficeXPLookAndFeel";
        lookAndFeelNames[installedLookAndFeels.length + 5] = "VisualStudio 2005 (Windows)";
        lookAndFeelClasses[installedLookAndFeels.length + 5] = "org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel";
    }

    private void selectCurrentLookAndFeel()
    {
        try
        {
            LookAndFeel lf = UIManager.getLookAndFeel();
            int i = 0;
            // Searches the list by the class name of the active look and feel. If that class is
            // not in the list, i ends at the array length, setSelectedIndex throws, and the catch
            // leaves initialLookAndFeelIndex at its default 0.
            while (i < lookAndFeelClasses.length && !lookAndFeelClasses[i].equals(lf.getClass().getName()))
                i++;
            lookAndFeelCombo.setSelectedIndex(i);
            initialLookAndFeelIndex = i;
        }
        catch (Exception e)
        {
        }
    }

    public void actionPerformed(ActionEvent e)
    {
       if (e.getActionCommand().equals("ok"))
       {
           // The restart notice is modal, so it is shown and dismissed before any setting is
           // applied.
           JOptionPane.showMessageDialog(arpenter.frame,
                                         arpenter.strings.getString("dialog.config.msg.restart"),
                                         "ArpentGIS",
                                         JOptionPane.INFORMATION_MESSAGE);
           try
           {
               // Only a changed selection is applied live: the new class is set globally, then the
               // main frame's component tree is refreshed and repacked to pick up new sizes. Any
               // failure, such as a class that cannot be loaded, is swallowed, and the settings
               // below are still saved.
               if (lookAndFeelCombo.getSelectedIndex() != initialLookAndFeelIndex)
               {
                   UIManager.setLookAndFeel(lookAndFeelClasses[lookAndFeelCombo.getSelectedIndex()]);
                   SwingUtilities.updateComponentTreeUI(arpenter.frame);
                   arpenter.frame.pack();
               }
           }
           catch (Exception ex)
           {
           }
           // Every value is read from the controls by index or text and stored as a string. The
           // checkboxes become "true" or "false", the form that buildLayout compares against when
           // the dialog opens again.
           arpenter.settings.put("language", languageCodes[languageCombo.getSelectedIndex()]);
           arpenter.settings.put("look&feel_v4", lookAndFeelClasses[lookAndFeelCombo.getSelectedIndex()]);
           arpenter.settings.put("maximize", ""+maximizeCheck.isSelected());
           arpenter.settings.put("shapeChoice", ""+shapeChoiceCheck.isSelected());
           arpenter.settings.put("dir.agi", ""+agiDirField.getText());
           arpenter.settings.put("dir.export", ""+exportDirField.getText());
           arpenter.settings.put("dir.import", ""+importDirField.getText());
           arpenter.settings.put("dir.shp", ""+shpDirField.getText());
           arpenter.settings.put("dir.raster", ""+rasterDirField.getText());
           // The combo index is mapped back through a fresh getAvailableIDs() call, which relies
           // on it returning IDs in the same order as when the labels were built.
           arpenter.settings.put("timezone", TimeZone.getAvailableIDs()[timeZoneCombo.getSelectedIndex()]);
           // Persists only after every key has been updated, so the saved configuration holds the
           // full set of choices.
           Settings.saveConfig(arpenter);
           // JOptionPane.OK_OPTION is 0.
           result = JOptionPane.OK_OPTION;
           dispose();
       }
       else if (e.getActionCommand().equals("cancel"))
       {
           result = 1;
           dispose();
       }
       else if (e.getActionCommand().startsWith("dir."))
       {
           // The chooser opens in the platform's default directory, not in the path already typed
           // in the field.
           JFileChooser fc = new JDirectoryChooser(FileSystemView.getFileSystemView().getDefaultDirectory());
           int returnVal = fc.showOpenDialog(arpenter.frame);
           if (returnVal == JFileChooser.APPROVE_OPTION)
           {
               System.out.println("OK : " + fc.getSelectedFile().getAbsolutePath());
               // A File's string form is its path, which becomes the new field text. The setting
               // itself changes only if OK is pressed later.
               if (e.getActionCommand().equals("dir.agi"))
                   agiDirField.setText(""+fc.getSelectedFile());
               else if (e.getActionCommand().equals("dir.export"))
                   exportDirField.setText(""+fc.getSelectedFile());
               else if (e.getActionCommand().equals("dir.import"))
                   importDirField.setText(""+fc.getSelectedFile());
               else if (e.getActionCommand().equals("dir.shp"))
                   shpDirField.setText(""+fc.getSelectedFile());
               else if (e.getActionCommand().equals("dir.raster"))
                   rasterDirField.setText(""+fc.getSelectedFile());
           }
       }
    }

}
