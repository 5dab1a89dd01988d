/*
 * Lets the user edit the metadata of one media item in a dialog that shows a thumbnail, a date and
 * a time, and fields for name, headline, description, keywords and author. createDialogArea builds
 * the form through createForm from the media's current values, sizes and centers the window, and
 * frees the thumbnail image when the shell is disposed. On OK, buttonPressed writes each field
 * back under the same key it was read from, merges the date and time pickers into one value, and
 * schedules a SaveJob for this media. Every button then closes the dialog.
 */
package org.midatra.commands.media.edit.gui;

import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.midatra.jobs.SaveJob;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.imagemanager.ImageService;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.utils.ImageUtils;
import org.midatra.utils.WindowUtils;

public class EditWindowSingle extends AbstractEditWindow
{
  Logger            logger = Logger.getLogger(EditWindowSingle.class);

  /**
   * Set in the constructor and read by createForm and buttonPressed; createForm calls
   * media.getImage without a null check, so it must be set before the dialog area is created.
   */
  IMedia            media;

  // Champs du formulaire
  Text              textName;
  Text              textDescription;
  Text              textHeadline;
  Text              textKeywords;
  CDateTime         date;
  CDateTime         time;
  Text              textAuthor;
  /**
   * Displays a resized copy made by ImageUtils.resize, not the media's own image; the dispose
   * listener frees that copy.
   */
  Label             imageThumbnail;

  /**
   * Constructeur 
   * @param parentShell
   */
  public EditWindowSingle(Shell parentShell, IMedia m)
  {
    super(parentShell);
    media = m;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    parent.getShell().setText("Share Media");
    createForm(parent);
    // Packing first gives the form its preferred size before WindowUtils.center places the window.
    parent.pack();
    WindowUtils.center(this);
    // A Label does not dispose the Image it shows, so the resized thumbnail is freed here when the
    // shell goes away.
    parent.getShell().addDisposeListener(new DisposeListener()
    {
      @Override
      public void widgetDisposed(DisposeEvent e)
      {
        if (imageThumbnail != null)
        {
          Image img = imageThumbnail.getImage();
          // The isDisposed check keeps an image that was already freed from being disposed a
          // second time.
          if (img != null && !img.isDisposed()) img.dispose();
        }
      }
    });

    return parent;
  }

  /**
   * Creation du formulaire d'edition
   * @param parent
   * @return
   */
  protected Control createForm(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NULL);
    // Column one holds the thumbnail; columns two and three hold label and field pairs. The
    // thumbnail's verticalSpan of 7 matches the seven rows: date, time, name, headline,
    // description, keywords and author.
    GridLayout layout = new GridLayout(3, false);
    container.setLayout(layout);

    // thumbnail
    imageThumbnail = new Label(container, SWT.BORDER);
    GridData gdThumb = new GridData();
    gdThumb.verticalSpan = 7;
    gdThumb.heightHint = 128;
    gdThumb.widthHint = 128;
    gdThumb.verticalAlignment = GridData.BEGINNING;
    imageThumbnail.setAlignment(SWT.CENTER);
    // If there is no image at index 0, the label stays empty but still keeps its 128 x 128 cell.
    Image image = media.getImage(0);
    if (image != null)
    {
      // The target size comes from ImageUtils.getBestSize, given the source bounds and the 128 x
      // 128 box that gdThumb reserves.
      Point size = ImageUtils.getBestSize(
          new Point(image.getBounds().width, image.getBounds().height),
          new Point(128, 128));
      imageThumbnail.setImage(ImageUtils.resize(image, size.x, size.y));
      // The source is released only after resize has read it, so the label holds only its own
      // copy.
      ImageService.getInstance().release(image);
    }
    imageThumbnail.setLayoutData(gdThumb);

    // Date
    Label label = new Label(container, SWT.LEFT);
    label.setText(MessageService.date + ": ");
    date = new CDateTime(container, 4194307);
    // Both pickers start from the same value under key 1. buttonPressed later takes the day, month
    // and year from date and the hour, minute and second from time.
    date.setSelection(media.getMetaAsDate(1));
    setLayout(date, 200, -1);

    // Hours
    label = new Label(container, SWT.LEFT);
    label.setText(MessageService.time + ": ");
    time = new CDateTime(container, 150994947);
    time.setSelection(media.getMetaAsDate(1));
    setLayout(time, 200, -1);

    // Name
    label = new Label(container, SWT.LEFT);
    label.setText(MessageService.name + ": ");
    textName = new Text(container, SWT.BORDER);
    // Name and author are raw values cast to String, while headline, description and keywords are
    // read through getMetaAsString.
    setText(textName, (String) media.getMetaData(254));

    // Headline
    label = new Label(container, SWT.LEFT);
    label.setText(MessageService.headline + ": ");
    textHeadline = new Text(container, SWT.BORDER);
    setText(textHeadline, media.getMetaAsString(42));

    // Description
    label = new Label(container, SWT.LEFT);
    label.setText(MessageService.description + ": ");
    GridData gd = new GridData();
    // Aligns the label to the top of its row, because the multi-line text beside it is taller than
    // one line.
    gd.verticalAlignment = SWT.TOP;
    label.setLayoutData(gd);
    textDescription = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
    setTextMulti(textDescription, media.getMetaAsString(43));

    // Keywords
    label = new Label(container, SWT.LEFT);
    label.setText(MessageService.keywords + ": ");
    textKeywords = new Text(container, SWT.BORDER);
    setText(textKeywords, media.getMetaAsString(41));

    // Author
    label = new Label(container, SWT.LEFT);
    label.setText(MessageService.author + ": ");
    textAuthor = new Text(container, SWT.BORDER);
    setText(textAuthor, (String) media.getMetaData(40));

    return container;
  }

  /**
   * Acceseur de la zone de saisie name dans la forme
   * @return
   */
  public String getTextNameContent()
  {
    // These getters read live widgets, so they work only before close() disposes them;
    // buttonPressed calls them first.
    return textName.getText();
  }

  /**
   * Acceseur de la zone de saisie description dans la forme
   * @return
   */
  public String getTextDescriptionContent()
  {
    return textDescription.getText();
  }
  
  /**
   * Acceseur de la zone de saisie keywords dans la forme
   * @return
   */
  public String getTextKeywordsContent()
  {
    return textKeywords.getText();
  }
  
  /**
   * Acceseur de la zone de saisie headline dans la forme
   * @return
   */
  public String getTextHeadlineContent()
  {
    return textHeadline.getText();
  }


  public IMedia getMedia()
  {
    return media;
  }

  /**
   * Methode de selection de bouton dans la barre du bas 
   * @param buttonId
   */
  @Override
  protected void buttonPressed(int buttonId)
  {
    // Only OK writes anything back; any other button just closes the dialog.
    if (buttonId == OK)
    {
      // On modifie
      getMedia().setMeta(254, getTextNameContent());
      getMedia().setMeta(42, getTextHeadlineContent());
      getMedia().setMeta(43, getTextDescriptionContent());
      getMedia().setMeta(41, getTextKeywordsContent());
      getMedia().setMeta(40, textAuthor.getText());
      
      // cal starts at the current moment, and only the parts the pickers supply replace it. If the
      // date picker is empty and time shows 14:30:00, the stored value is today at 14:30:00,
      // keeping the current milliseconds.
      Calendar cal = Calendar.getInstance();
      Calendar calAux1 = Calendar.getInstance();
      Calendar calAux2 = Calendar.getInstance();
      if (date.getSelection() != null)
      {
        calAux1.setTime(date.getSelection());
        cal.set(Calendar.DAY_OF_MONTH, calAux1.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.MONTH, calAux1.get(Calendar.MONTH));
        cal.set(Calendar.YEAR, calAux1.get(Calendar.YEAR));
      }
      if (time.getSelection() != null)
      {
        calAux2.setTime(time.getSelection());
        cal.set(Calendar.HOUR_OF_DAY, calAux2.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, calAux2.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, calAux2.get(Calendar.SECOND));
      }
      getMedia().setMeta(1, cal.getTime());
      // SaveJob takes a list, so the single media is wrapped in a one-element Vector.
      Vector<IMedia> lst = new Vector<IMedia>();
      lst.add(media);
      new SaveJob(lst).schedule();
    }
    // Reached for every button, so OK closes the dialog after scheduling the save.
    close();
  }
}
