// Stand-in for the PDF engine's VPage (com.radaee.view), which cannot be had: only the type the reader's listener names.
package com.radaee.view;

public class VPage
{
}
