package com.ralrerix.web.objects;

/**
 * Fills the gaps of the column header rows of a grid. The result stream leaves out the headers of
 * empty columns: a column the data rows have values for but a column header row has no header
 * over. Each such column gets an empty header in that row, so every header row covers every
 * column and the headers of a row line up with the row values.
 */
final class WebGridColumnHeaderPatch {

    private WebGridColumnHeaderPatch() {
    }

    /**
     * Adds an empty header to each column header row of the grid for every column no header of
     * that row spans. A grid without data rows or column header rows is left as it is.
     */
    static void populateEmptyColumn(WebReportGridImpl grid) throws WebObjectsException {
        if (grid == null || grid.columnHeaders == null) {
            return;
        }
        int columns = 0;
        WebGridRows rows = grid.getGridRows();
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                columns = Math.max(columns, rows.get(i).size());
            }
        }
        WebGridColumnHeadersImpl columnHeaders = grid.columnHeaders;
        for (int i = 0; i < columnHeaders.size(); i++) {
            WebColumnHeadersImpl headerRow = (WebColumnHeadersImpl) columnHeaders.get(i);
            for (int column = 0; column < columns; column++) {
                if (headerRow.getHeaderAtColumn(column) == null) {
                    headerRow.insert(createEmptyHeader(headerRow, column));
                }
            }
        }
    }

    private static WebHeaderImpl createEmptyHeader(WebColumnHeadersImpl headerRow, int column) {
        WebReportGridFactory gridFactory = headerRow.gridFactory;
        WebHeaderImpl header = gridFactory.createHeaderElement(2);
        try {
            TitleInfo titleInfo = gridFactory.getColumnTitleCache().get(headerRow.getPositionInContainer());
            if (titleInfo != null) {
                header.setTitle(titleInfo.getTitle());
            }
        } catch (IndexOutOfBoundsException e) {
            // a header row without a column title keeps an empty header without title
        }
        header.setColSpan(1);
        header.setRowSpan(1);
        header.setCspIndex(column);
        header.setDisplayName("");
        header.setContainer(headerRow);
        if (headerRow.getParentContainer() != null) {
            header.setParent(headerRow.getParentContainer().getHeaderAtColumn(column));
        }
        return header;
    }
}
